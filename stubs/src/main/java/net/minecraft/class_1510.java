// Stand-in for the game's ender dragon (class_1510): a mob with a phase manager; each movement tick runs the current phase and its block check.
package net.minecraft;

public class class_1510 extends class_1308 {
    private final class_1526 phaseManager;

    public class_1510(class_1299<? extends class_1510> type, class_1937 world) {
        super(type, world);
        this.phaseManager = new class_1526(this);
        this.setMaxHealth(200.0f);
        this.method_6033(200.0f);
    }

    public class_1526 getPhaseManager() {
        return phaseManager;
    }

    @Override
    public void tickMovement() {
        class_1521 phase = phaseManager.getCurrent();
        if (this.method_37908() != null && this.method_37908().method_8608()) {
            phase.method_6853();
        } else {
            phase.method_6855();
            this.destroyBlocks(this.method_5829());
        }
        super.tickMovement();
    }

    /** destroyBlocks: the stand-in's dragon breaks nothing. */
    protected boolean destroyBlocks(class_238 box) {
        return false;
    }

    @Override
    public boolean damage(class_1282 source, float amount) {
        return super.damage(source, phaseManager.getCurrent().method_6852(source, amount));
    }

    /** getGravity: the dragon flies, so it does not fall. */
    @Override
    protected double getGravity() {
        return 0.0;
    }
}
