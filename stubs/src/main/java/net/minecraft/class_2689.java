// Stand-in for the game's state manager (class_2689, StateManager): a block's properties and its default state; class_2690 builds it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689<O, S> {
    private final List<class_2769<?>> properties;
    private final S defaultState;

    private class_2689(List<class_2769<?>> properties, S defaultState) {
        this.properties = Collections.unmodifiableList(properties);
        this.defaultState = defaultState;
    }

    /** The state with each property at its first value. */
    public S method_11664() { return defaultState; }

    public static class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> p : added) {
                if (properties.contains(p)) {
                    throw new IllegalArgumentException("Duplicate property " + p);
                }
                properties.add(p);
            }
            return this;
        }

        /** Builds the manager of a block (the only owner the stand-in has). */
        @SuppressWarnings("unchecked")
        public class_2689<O, S> build() {
            Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (class_2769<?> p : properties) {
                values.put(p, p.method_11898().get(0));
            }
            return new class_2689<>(new ArrayList<>(properties), (S) new class_2680((class_2248) owner, values));
        }
    }
}
