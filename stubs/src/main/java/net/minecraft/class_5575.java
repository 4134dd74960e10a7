// Stand-in for the game's type filter (class_5575, TypeFilter): narrows a base type to a class.
package net.minecraft;

public final class class_5575<B, T extends B> {
    private final Class<T> type;

    private class_5575(Class<T> type) {
        this.type = type;
    }

    public static <B, T extends B> class_5575<B, T> method_31795(Class<T> type) { return new class_5575<>(type); }

    /** The value as T, or null. */
    public T method_31796(B value) { return type.isInstance(value) ? type.cast(value) : null; }
}
