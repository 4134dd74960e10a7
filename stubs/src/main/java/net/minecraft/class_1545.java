// Stand-in for the game's blaze (class_1545): a hostile mob whose movement tick and mob tick the mod hooks.
package net.minecraft;

public class class_1545 extends class_1588 {
    public class_1545(class_1299<? extends class_1545> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void tickMovement() {
        super.tickMovement();
    }

    @Override
    protected void mobTick() {
        super.mobTick();
    }

    /** getGravity: a blaze flies, so it does not fall. */
    @Override
    protected double getGravity() {
        return 0.0;
    }
}
