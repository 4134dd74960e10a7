// Stand-in for the game's minecart (class_1688): a vehicle that can show a block inside it (its nbt's DisplayState Name).
package net.minecraft;

public class class_1688 extends class_8836 {
    /** The block is tracked data, so the client's copy of a minecart carries it too. */
    private static final class_2940<class_2680> CONTAINED_BLOCK = class_2945.method_12791(class_1688.class, class_2943.BLOCK_STATE);

    public class_1688(class_1299<? extends class_1688> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(CONTAINED_BLOCK, class_2246.field_10124.method_9564());
    }

    /** getContainedBlock: air unless a block was put in. */
    public class_2680 method_7519() {
        return this.field_6011.method_12789(CONTAINED_BLOCK);
    }

    public void setContainedBlock(class_2680 state) {
        this.field_6011.method_12778(CONTAINED_BLOCK, state);
    }

    /** Reads the block from DisplayState's Name (a block id, as /setblock takes it); an unknown one is air. */
    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10580("DisplayState") instanceof class_2487 display) {
            class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(display.method_10558("Name")));
            this.setContainedBlock((block == null ? class_2246.field_10124 : block).method_9564());
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        class_2487 display = new class_2487();
        display.method_10582("Name", class_7923.field_41175.method_10221(this.method_7519().method_26204()).toString());
        nbt.method_10566("DisplayState", display);
    }

    /**
     * tick (MinecartEntityMixin target): off rails (there are none here) a minecart falls, moves by its velocity
     * (at most 0.4 a tick along x and z), then slows: x 0.5 on the ground, x 0.95 in the air.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_5787()) {
            class_243 v = this.method_18798();
            this.method_18800(Math.clamp(v.field_1352, -0.4, 0.4), v.field_1351 - this.getGravity(), Math.clamp(v.field_1350, -0.4, 0.4));
            this.method_5784(class_1313.field_6308, this.method_18798());
            double slow = this.method_24828() ? 0.5 : 0.95;
            v = this.method_18798();
            this.method_18800(v.field_1352 * slow, v.field_1351 * 0.95, v.field_1350 * slow);
        }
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
