// Stand-in for the game's server chunk manager (class_3215): only the player-position update the mod calls (nothing to load).
package net.minecraft;

public class class_3215 {
    private final class_3218 world;

    public class_3215(class_3218 world) {
        this.world = world;
    }

    /** The stand-in has no chunks to track, so a player's move needs no bookkeeping. */
    public void method_14096(class_3222 player) {
    }
}
