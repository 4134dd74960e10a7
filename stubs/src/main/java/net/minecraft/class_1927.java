// Stand-in for the game's explosion (class_1927, Explosion): a centre and power; it clears blocks only when shouldDestroy allows.
package net.minecraft;

public class class_1927 {
    private final class_1937 world;
    private final class_243 center;
    private final float power;

    public class_1927(class_1937 world, class_243 center, float power) {
        this.world = world;
        this.center = center;
        this.power = power;
    }

    /** Named as the mod's ExplosionMixin names it. */
    public boolean shouldDestroy() {
        return true;
    }

    /** Clears the non-air blocks within the power radius, if shouldDestroy allows; returns how many. */
    public int explode() {
        if (!shouldDestroy()) {
            return 0;
        }
        int r = (int) Math.ceil(power);
        int cleared = 0;
        class_2338 c = new class_2338(class_3532.method_15357(center.field_1352), class_3532.method_15357(center.field_1351), class_3532.method_15357(center.field_1350));
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    class_2338 p = c.method_10069(dx, dy, dz);
                    if (p.method_46558().method_1025(center) <= power * power && !world.method_8320(p).method_26215()) {
                        world.method_8501(p, class_2246.field_10124.method_9564());
                        cleared++;
                    }
                }
            }
        }
        return cleared;
    }
}
