// Stand-in for the game's primed TNT (class_1541): counts its fuse down; at zero it is discarded and, on the server, explodes (power 4) with its igniter as the attacker.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1541 extends class_1297 {
    private int fuse = 80;
    @Nullable private class_1309 igniter;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) {
        super(type, world);
    }

    public class_1541(class_1937 world, double x, double y, double z, @Nullable class_1309 igniter) {
        this(class_1299.TNT, world);
        this.method_5808(x, y, z, 0.0f, 0.0f);
        this.igniter = igniter;
    }

    /** setFuse */
    public void method_6967(int fuse) {
        this.fuse = fuse;
    }

    public int getFuse() {
        return fuse;
    }

    @Nullable
    public class_1309 getIgniter() {
        return igniter;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (--fuse <= 0) {
            this.method_31472();
            if (!this.method_37908().method_8608()) {
                new class_1927(this.method_37908(), igniter, this.method_19538(), 4.0f).explode();
            }
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        this.fuse = nbt.method_10550("fuse");
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("fuse", fuse);
    }
}
