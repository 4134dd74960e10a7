// Stand-in for the game's experience orb (class_1303): an entity carrying an amount of experience.
package net.minecraft;

public class class_1303 extends class_1297 {
    private int amount;

    public class_1303(class_1299<? extends class_1303> type, class_1937 world) {
        super(type, world);
    }

    public class_1303(class_1937 world, double x, double y, double z, int amount) {
        this(class_1299.EXPERIENCE_ORB, world);
        this.method_5808(x, y, z, 0.0f, 0.0f);
        this.amount = amount;
    }

    /** tick: the orb falls (0.03 a tick) and lands on blocks. */
    @Override
    public void method_5773() {
        super.method_5773();
        this.fallAndMove();
    }

    @Override
    protected double getGravity() {
        return this.hasNoGravity() ? 0.0 : 0.03;
    }

    public int getExperienceAmount() {
        return amount;
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        this.amount = nbt.method_10550("Value");
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("Value", amount);
    }
}
