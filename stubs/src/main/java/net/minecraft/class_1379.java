// Stand-in for the game's wander-around goal (class_1379): holds its mob and speed; the wander target is up to subclasses.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1379 extends class_1352 {
    /** mob */
    protected final class_1314 field_6566;
    protected final double speed;

    public class_1379(class_1314 mob, double speed) {
        this.field_6566 = mob;
        this.speed = speed;
    }

    /** getWanderTarget: none by default. */
    @Nullable
    protected class_243 method_6302() {
        return null;
    }
}
