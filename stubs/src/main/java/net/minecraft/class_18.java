// Stand-in for the game's persistent state (class_18, PersistentState): a dirty flag and NBT writing, saved by class_26.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup);

    public void method_80() { method_78(true); }

    public void method_78(boolean dirty) { this.dirty = dirty; }

    public boolean method_79() { return dirty; }

    /**
     * How a state is made: empty, or from its saved NBT. The third value (data-fix type) is unused.
     */
    public record class_8645<T extends class_18>(
            Supplier<T> constructor,
            BiFunction<class_2487, class_7225.class_7874, T> deserializer,
            Object dataFixType
    ) {
    }
}
