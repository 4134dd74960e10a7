// Stand-in for the game's block state (class_2680, BlockState): a block and its property values.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public class_2248 method_26204() { return block; }

    /** The property values (a saved world writes and reads them by name). */
    Map<class_2769<?>, Comparable<?>> values() { return values; }

    public boolean method_27852(class_2248 block) { return this.block == block; }

    public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(block); }

    public boolean method_26215() { return block.isAir(); }

    /** Pathfinding passes through air and blocks whose shape is not a full cube. */
    public boolean method_26171(class_10 type) {
        return block.isAir() || !block.outlineShape(this).isFullCube();
    }

    /** A solid full-cube top face. */
    public boolean method_26212(class_1922 world, class_2338 pos) {
        return !block.isAir() && block.outlineShape(this).isFullCube();
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new class_2680(block, copy);
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_2680 s && s.block == block && s.values.equals(values); }
    @Override
    public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }
    @Override
    public String toString() { return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString()); }
}
