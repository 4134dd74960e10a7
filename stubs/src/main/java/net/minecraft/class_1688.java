// Stand-in for the game's minecart (class_1688): a vehicle that can show a block inside it.
package net.minecraft;

public class class_1688 extends class_8836 {
    private class_2680 containedBlock;

    public class_1688(class_1299<? extends class_1688> type, class_1937 world) {
        super(type, world);
    }

    /** getContainedBlock: air unless a block was put in. */
    public class_2680 method_7519() {
        if (containedBlock == null) {
            containedBlock = class_2246.field_10124.method_9564();
        }
        return containedBlock;
    }

    public void setContainedBlock(class_2680 state) {
        this.containedBlock = state;
    }

    /** tick (MinecartEntityMixin target) */
    @Override
    public void method_5773() {
        super.method_5773();
    }

    /** isPushable: minecarts can be pushed (MinecartEntityMixin target). */
    @Override
    public boolean method_5810() {
        return true;
    }

    /** collidesWith (MinecartEntityMixin target) */
    @Override
    public boolean method_30949(class_1297 other) {
        return super.method_30949(other);
    }

    /** The box the mod tests boats against (MinecartEntityMixin target). */
    @Override
    public class_238 method_33332() {
        return super.method_33332();
    }

    /** willHitBlockAt: whether the block at pos is solid (MinecartEntityMixin target). */
    public boolean willHitBlockAt(class_2338 pos) {
        return this.method_37908().method_8320(pos).method_26212(this.method_37908(), pos);
    }
}
