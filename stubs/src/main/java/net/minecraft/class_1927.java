// Stand-in for the game's explosion (class_1927, Explosion): a centre and power; it damages the entities near it (the attacker named as the damage's attacker) and clears blocks only when shouldDestroy allows.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1927 {
    /** The damage type of an explosion (tagged class_8103.field_42249). */
    public static final class_2960 DAMAGE_TYPE = class_2960.method_60655("minecraft", "explosion");

    private final class_1937 world;
    @Nullable private final class_1297 attacker;
    private final class_243 center;
    private final float power;

    public class_1927(class_1937 world, class_243 center, float power) {
        this(world, null, center, power);
    }

    public class_1927(class_1937 world, @Nullable class_1297 attacker, class_243 center, float power) {
        this.world = world;
        this.attacker = attacker;
        this.center = center;
        this.power = power;
    }

    /** Named as the mod's ExplosionMixin names it. */
    public boolean shouldDestroy() {
        return true;
    }

    /**
     * Damages each entity within twice the power of the centre (by up to twice the power, less with distance),
     * then clears the non-air blocks within the power radius, if shouldDestroy allows; returns how many.
     */
    public int explode() {
        double reach = 2.0 * power;
        for (class_1297 e : world.entityList()) {
            double distance = e.method_19538().method_1022(center);
            if (distance <= reach) {
                e.damage(new class_1282(DAMAGE_TYPE, attacker), (float) (reach - distance));
            }
        }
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
