// Stand-in for the game's turtle (class_1481): a path-aware mob whose movement tick the mod hooks.
package net.minecraft;

public class class_1481 extends class_1314 {
    public class_1481(class_1299<? extends class_1481> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void tickMovement() {
        super.tickMovement();
    }
}
