// Stand-in for the game's item (class_1792): settings become a plain component map; use hooks pass by default.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1792 {
    private final Map<String, Object> components;

    public class_1792(class_1792.class_1793 settings) {
        this.components = new LinkedHashMap<>(settings.components);
    }

    /** use: passes, keeping the stack in hand. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.pass(user.method_5998(hand));
    }

    /** useOnBlock: passes. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** getComponents: the item's default components (e.g. "max_stack_size"). */
    public Map<String, Object> method_57347() {
        return Collections.unmodifiableMap(components);
    }

    public int getMaxCount() {
        return (Integer) components.getOrDefault("max_stack_size", 64);
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id != null ? id.toString() : this.getClass().getSimpleName();
    }

    /** Item settings. */
    public static class class_1793 {
        private final Map<String, Object> components = new LinkedHashMap<>();

        public class_1793() {
        }

        /** maxCount */
        public class_1792.class_1793 method_7889(int maxCount) {
            components.put("max_stack_size", maxCount);
            return this;
        }
    }
}
