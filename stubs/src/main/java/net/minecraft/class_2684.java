// Stand-in for the game's entity move packet (class_2684, EntityS2CPacket) and its relative-move form (class_2685).
package net.minecraft;

public abstract class class_2684 implements class_2596<Object> {
    protected final int id;

    protected class_2684(int id) {
        this.id = id;
    }

    /** The moved entity in the world, or null. */
    public class_1297 method_11645(class_1937 world) { return world.method_8469(id); }

    public static class class_2685 extends class_2684 {
        public final short deltaX;
        public final short deltaY;
        public final short deltaZ;

        public class_2685(int id, short deltaX, short deltaY, short deltaZ) {
            super(id);
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            this.deltaZ = deltaZ;
        }
    }
}
