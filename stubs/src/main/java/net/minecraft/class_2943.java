// Stand-in for the game's tracked data handlers (class_2943, TrackedDataHandlerRegistry): a handler per value type, itself the handler type.
package net.minecraft;

public final class class_2943<T> {
    public static final class_2943<Byte> field_13319 = new class_2943<>("byte");
    /** A block state (a minecart's block). */
    public static final class_2943<class_2680> BLOCK_STATE = new class_2943<>("block_state");

    private final String name;

    private class_2943(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
