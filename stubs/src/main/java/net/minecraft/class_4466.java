// Stand-in for the game's bee entity (class_4466): a plain living entity the mod builds only to draw its model.
package net.minecraft;

public class class_4466 extends class_1314 {
    public class_4466(class_1299<? extends class_4466> type, class_1937 world) {
        super(type, world);
    }

    /** getGravity: a bee flies, so it does not fall. */
    @Override
    protected double getGravity() {
        return 0.0;
    }
}
