// Stand-in for the game's vex (class_1634): a hostile mob spawned holding an iron sword, with a life-tick countdown; discarded when it runs out.
package net.minecraft;

public class class_1634 extends class_1588 {
    private int lifeTicks;
    private boolean hasLifeTicks;

    public class_1634(class_1299<? extends class_1634> type, class_1937 world) {
        super(type, world);
    }

    /** setLifeTicks */
    public void method_7181(int lifeTicks) {
        this.hasLifeTicks = true;
        this.lifeTicks = lifeTicks;
    }

    /** initialize: the vex takes an iron sword in its main hand. */
    @Override
    public Object method_5943(class_3218 world, class_1266 difficulty, class_3730 spawnReason, Object entityData) {
        this.method_5673(class_1304.field_6173, new class_1799(class_1802.IRON_SWORD));
        return super.method_5943(world, difficulty, spawnReason, entityData);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (hasLifeTicks && !this.method_31481() && --lifeTicks <= 0) {
            this.method_31472();
        }
    }
}
