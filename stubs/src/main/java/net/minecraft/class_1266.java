// Stand-in for the game's local difficulty (class_1266): the local difficulty value at a position.
package net.minecraft;

public class class_1266 {
    private final float localDifficulty;

    public class_1266(float localDifficulty) {
        this.localDifficulty = localDifficulty;
    }

    public float method_5457() { return localDifficulty; }
}
