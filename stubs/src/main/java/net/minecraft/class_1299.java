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
