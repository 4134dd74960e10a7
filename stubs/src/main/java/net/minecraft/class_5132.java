// Stand-in for the game's default attribute container (class_5132): attribute base values; class_5133 builds it.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attribute base values copied from a builder.
 */
public class class_5132 {
    private final Map<class_6880<class_5134.Attribute>, Double> baseValues;

    private class_5132(Map<class_6880<class_5134.Attribute>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public static class_5133 method_26861() { return new class_5133(); }

    /** The base value, or the attribute's default when not set. */
    public double method_26864(class_6880<class_5134.Attribute> attribute) {
        Double v = baseValues.get(attribute);
        // Unlike the game, which throws for an attribute it doesn't hold, this stub returns the
        // attribute's default.
        return v == null ? attribute.comp_349().fallback() : v;
    }

    public static class class_5133 {
        private final Map<class_6880<class_5134.Attribute>, Double> baseValues = new LinkedHashMap<>();

        public class_5133 method_26868(class_6880<class_5134.Attribute> attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        public class_5133 method_26867(class_6880<class_5134.Attribute> attribute) {
            return method_26868(attribute, attribute.comp_349().fallback());
        }

        public class_5132 method_26866() { return new class_5132(baseValues); }
    }
}
