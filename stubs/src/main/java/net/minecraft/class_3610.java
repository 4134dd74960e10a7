// Stand-in for the game's fluid state (class_3610, FluidState): empty or a tagged fluid, derived from the block there.
package net.minecraft;

public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610("empty");
    public static final class_3610 WATER = new class_3610("water");

    static {
        class_3486.field_15517.add(WATER);
    }

    private final String name;

    private class_3610(String name) {
        this.name = name;
    }

    public boolean method_15769() { return this == EMPTY; }

    public boolean method_15767(class_6862<class_3610> tag) { return tag.contains(this); }

    @Override
    public String toString() { return "FluidState[" + name + "]"; }
}
