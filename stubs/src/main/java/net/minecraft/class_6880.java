// Stand-in for the game's registry entry (class_6880, RegistryEntry): holds a registered value and its id.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** The id the value was registered under, or null for a direct entry. */
    class_2960 id();

    static <T> class_6880<T> of(class_2960 id, T value) {
        return new Reference<>(id, value);
    }

    record Reference<T>(class_2960 id, T comp_349) implements class_6880<T> {
        @Override
        public String toString() { return "Reference{" + id + "}"; }
    }
}
