// Stand-in for the game's block position (class_2338, BlockPos): integer x/y/z with offsets, a codec and a packet codec.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.List;

public class class_2338 implements Comparable<class_2338> {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);
    /** Codec: a list of three ints. */
    public static final Codec<class_2338> field_25064 = Codec.INT.listOf().xmap(
            list -> new class_2338(list.get(0), list.get(1), list.get(2)),
            pos -> List.of(pos.method_10263(), pos.method_10264(), pos.method_10260()));
    /** Packet codec: the position packed into one long. */
    public static final class_9139<class_9129, class_2338> field_48404 = class_9139.method_56437(
            (buf, pos) -> buf.writeLong(pos.asLong()),
            buf -> class_2338.fromLong(buf.readLong()));

    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block position containing a point (floored). */
    public static class_2338 method_49638(class_243 pos) {
        return new class_2338(class_3532.method_15357(pos.field_1352), class_3532.method_15357(pos.field_1351), class_3532.method_15357(pos.field_1350));
    }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
    public class_2338 method_10081(class_2338 o) { return method_10069(o.x, o.y, o.z); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    /** Manhattan distance. */
    public int method_19455(class_2338 o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }
    /** Centre of the block. */
    public class_243 method_46558() { return new class_243(x + 0.5, y + 0.5, z + 0.5); }
    public class_2338 method_10062() { return new class_2338(x, y, z); }

    /** 26 bits x, 12 bits y, 26 bits z. */
    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static class_2338 fromLong(long v) {
        int x = (int) (v >> 38);
        int y = (int) (v << 52 >> 52);
        int z = (int) (v << 26 >> 38);
        return new class_2338(x, y, z);
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z; }
    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override
    public int compareTo(class_2338 o) {
        return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
    }
    @Override
    public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    /** A block position that can be moved in place. */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
