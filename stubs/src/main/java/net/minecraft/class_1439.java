// Stand-in for the game's iron golem (class_1439): a path-aware mob whose movement tick the mod hooks.
package net.minecraft;

public class class_1439 extends class_1314 {
    public class_1439(class_1299<? extends class_1439> type, class_1937 world) {
        super(type, world);
        this.setMaxHealth(100.0f);
        this.method_6033(100.0f);
    }

    @Override
    public void tickMovement() {
        super.tickMovement();
    }
}
