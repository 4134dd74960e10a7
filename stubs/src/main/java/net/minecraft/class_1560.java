// Stand-in for the game's enderman (class_1560): a hostile mob whose goals and movement tick the mod hooks.
package net.minecraft;

public class class_1560 extends class_1588 {
    public class_1560(class_1299<? extends class_1560> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void initGoals() {
        super.initGoals();
    }

    @Override
    public void tickMovement() {
        super.tickMovement();
    }
}
