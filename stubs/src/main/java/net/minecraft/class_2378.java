// Stand-in for the game's registry (class_2378, Registry): an id-to-value map in registration order.
package net.minecraft;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final class_2960 key;
    private final Map<class_2960, class_6880<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880<T>> byValue = new IdentityHashMap<>();

    public class_2378(class_2960 key) {
        this.key = key;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }

    public static <T> class_6880<T> method_47985(class_2378<T> registry, class_2960 id, T entry) {
        return registry.add(id, entry);
    }

    private class_6880<T> add(class_2960 id, T entry) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key);
        }
        class_6880<T> ref = class_6880.of(id, entry);
        byId.put(id, ref);
        byValue.put(entry, ref);
        return ref;
    }

    /** The id of a value, or null if it is not registered. */
    public class_2960 method_10221(T value) {
        class_6880<T> ref = byValue.get(value);
        return ref == null ? null : ref.id();
    }

    /** The value under an id, or null. */
    public T method_10223(class_2960 id) {
        class_6880<T> ref = byId.get(id);
        return ref == null ? null : ref.comp_349();
    }

    /** The entry holding a registered value, or null. */
    public class_6880<T> entryOf(T value) { return byValue.get(value); }

    public Collection<class_6880<T>> entries() { return byId.values(); }

    public class_2960 key() { return key; }

    @Override
    public String toString() { return "Registry[" + key + "]"; }
}
