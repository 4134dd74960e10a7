// Stand-in for Fabric API's ArgumentTypeRegistry: records a mod's own argument types by id with their serializer.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.arguments.ArgumentType;

import net.minecraft.class_2319;
import net.minecraft.class_2960;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ArgumentTypeRegistry {
    private static final Map<class_2960, Class<?>> CLASSES = new LinkedHashMap<>();
    private static final Map<class_2960, class_2319<?>> SERIALIZERS = new LinkedHashMap<>();

    private ArgumentTypeRegistry() {
    }

    /** IllegalArgumentException if the id or the class is already registered. */
    public static synchronized <A extends ArgumentType<?>> void registerArgumentType(final class_2960 id, final Class<? extends A> clazz, final class_2319<A> serializer) {
        if (CLASSES.containsKey(id)) {
            throw new IllegalArgumentException("Argument type " + id + " is already registered");
        }
        if (CLASSES.containsValue(clazz)) {
            throw new IllegalArgumentException("Argument type class " + clazz.getName() + " is already registered");
        }
        // The type is only kept in these maps, while Fabric API also registers the serializer in
        // the game's argument type registry.
        CLASSES.put(id, clazz);
        SERIALIZERS.put(id, serializer);
    }

    // ---- host side ----

    public static synchronized Map<class_2960, Class<?>> classes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(CLASSES));
    }

    public static synchronized Map<class_2960, class_2319<?>> serializers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(SERIALIZERS));
    }
}
