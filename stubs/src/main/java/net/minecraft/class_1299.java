// Stand-in for the game's entity type (class_1299): a factory, spawn group and size; create() builds an entity in a world.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1634> field_6059 = new class_1299<>(class_1634::new, class_1311.field_17715, class_4048.method_18385(0.4f, 0.8f), "vex");
    public static final class_1299<class_1545> field_6099 = new class_1299<>(class_1545::new, class_1311.field_17715, class_4048.method_18385(0.6f, 1.8f), "blaze");
    public static final class_1299<class_1481> field_6113 = new class_1299<>(class_1481::new, class_1311.field_17715, class_4048.method_18385(1.2f, 0.4f), "turtle");
    public static final class_1299<class_1472> field_6115 = new class_1299<>(class_1472::new, class_1311.field_17715, class_4048.method_18385(0.9f, 1.3f), "sheep");
    public static final class_1299<class_4466> field_20346 = new class_1299<>(class_4466::new, class_1311.field_17715, class_4048.method_18385(0.7f, 0.6f), "bee");

    // Types of the entities the mod builds with their own constructors (not named by the mod).
    public static final class_1299<class_1690> BOAT = new class_1299<>(class_1690::new, class_1311.field_17715, class_4048.method_18385(1.375f, 0.5625f), "boat");
    public static final class_1299<class_1541> TNT = new class_1299<>(class_1541::new, class_1311.field_17715, class_4048.method_18385(0.98f, 0.98f), "tnt");
    public static final class_1299<class_1303> EXPERIENCE_ORB = new class_1299<>(class_1303::new, class_1311.field_17715, class_4048.method_18385(0.5f, 0.5f), "experience_orb");
    public static final class_1299<class_3222> PLAYER = new class_1299<>(null, class_1311.field_17715, class_4048.method_18385(0.6f, 1.8f), "player");
    public static final class_1299<class_1688> MINECART = new class_1299<>(class_1688::new, class_1311.field_17715, class_4048.method_18385(0.98f, 0.7f), "minecart");
    public static final class_1299<class_1646> VILLAGER = new class_1299<>(class_1646::new, class_1311.field_17715, class_4048.method_18385(0.6f, 1.95f), "villager");
    public static final class_1299<class_1642> ZOMBIE = new class_1299<>(class_1642::new, class_1311.field_17715, class_4048.method_18385(0.6f, 1.95f), "zombie");
    public static final class_1299<class_1613> SKELETON = new class_1299<>(class_1613::new, class_1311.field_17715, class_4048.method_18385(0.6f, 1.99f), "skeleton");
    public static final class_1299<class_1439> IRON_GOLEM = new class_1299<>(class_1439::new, class_1311.field_17715, class_4048.method_18385(1.4f, 2.7f), "iron_golem");
    public static final class_1299<class_1510> ENDER_DRAGON = new class_1299<>(class_1510::new, class_1311.field_17715, class_4048.method_18385(16.0f, 8.0f), "ender_dragon");
    public static final class_1299<class_1560> ENDERMAN = new class_1299<>(class_1560::new, class_1311.field_17715, class_4048.method_18385(0.6f, 2.9f), "enderman");
    public static final class_1299<class_1531> ARMOR_STAND = new class_1299<>(class_1531::new, class_1311.field_17715, class_4048.method_18385(0.5f, 1.975f), "armor_stand");

    static {
        // The game's types are registered under their names, as the game's registry holds them (/summon finds them there).
        for (class_1299<?> type : java.util.List.of(field_6059, field_6099, field_6113, field_6115, field_20346, BOAT, TNT, EXPERIENCE_ORB,
                PLAYER, MINECART, VILLAGER, ZOMBIE, SKELETON, IRON_GOLEM, ENDER_DRAGON, ENDERMAN, ARMOR_STAND)) {
            class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", type.name), type);
        }
    }

    private final class_1299.class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;
    private final String name;

    public class_1299(class_1299.class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions, String name) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
        this.name = name;
    }

    /** create: a new entity of this type in the world (not yet spawned), or null if the type has no factory. */
    @Nullable
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    public class_1311 getSpawnGroup() {
        return spawnGroup;
    }

    public class_4048 getDimensions() {
        return dimensions;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The factory an entity type builds its entities with (usually a constructor reference). */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
