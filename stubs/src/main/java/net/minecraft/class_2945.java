// Stand-in for the game's data tracker (class_2945, DataTracker): an entity's tracked values by key; class_9222 builds it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class class_2945 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<Integer, Object> values;
    private boolean dirty;

    private class_2945(Map<Integer, Object> values) {
        this.values = values;
    }

    public static <T> class_2940<T> method_12791(Class<?> entityClass, class_2943<T> handler) {
        return new class_2940<>(NEXT_ID.getAndIncrement(), handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key.comp_2327())) {
            throw new IllegalArgumentException("Data value id not registered: " + key.comp_2327());
        }
        return (T) values.get(key.comp_2327());
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key.comp_2327())) {
            throw new IllegalArgumentException("Data value id not registered: " + key.comp_2327());
        }
        if (!java.util.Objects.equals(values.put(key.comp_2327(), value), value)) {
            dirty = true;
        }
    }

    public boolean method_12786() { return dirty; }

    /** A copy of the values by id (the host sends the changed ones to the client's copy of the entity). */
    public Map<Integer, Object> snapshot() {
        return new HashMap<>(values);
    }

    /** Takes values received from the other side (ids this tracker does not have are ignored). */
    public void apply(Map<Integer, Object> received) {
        received.forEach((id, value) -> values.replace(id, value));
    }

    /** Collects an entity's tracked values and their defaults. */
    public static class class_9222 {
        private final Object entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public class_9222(Object entity) {
            this.entity = entity;
        }

        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            if (values.containsKey(key.comp_2327())) {
                throw new IllegalArgumentException("Duplicate id value for " + key.comp_2327());
            }
            values.put(key.comp_2327(), value);
            return this;
        }

        public class_2945 method_56914() { return new class_2945(values); }
    }
}
