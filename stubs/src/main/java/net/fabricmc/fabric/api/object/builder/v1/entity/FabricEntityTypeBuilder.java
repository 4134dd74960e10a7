// Stand-in for Fabric API's FabricEntityTypeBuilder: makes an entity type from a spawn group, a factory and a size.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_4048;

public final class FabricEntityTypeBuilder<T extends class_1297> {
    private final class_1311 spawnGroup;
    private final class_1299.class_4049<T> factory;
    private class_4048 dimensions = class_4048.method_18385(-1.0f, -1.0f);

    private FabricEntityTypeBuilder(final class_1311 spawnGroup, final class_1299.class_4049<T> factory) {
        this.spawnGroup = spawnGroup;
        this.factory = factory;
    }

    public static <T extends class_1297> FabricEntityTypeBuilder<T> create(final class_1311 spawnGroup, final class_1299.class_4049<T> factory) {
        return new FabricEntityTypeBuilder<>(spawnGroup, factory);
    }

    public FabricEntityTypeBuilder<T> dimensions(final class_4048 dimensions) {
        this.dimensions = dimensions;
        return this;
    }

    /** The entity type; it is named by its registry id only when registered, so its name here is generic. */
    public class_1299<T> build() {
        return new class_1299<>(factory, spawnGroup, dimensions, "fabric_entity_type");
    }
}
