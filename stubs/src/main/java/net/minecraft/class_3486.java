// Stand-in for the game's fluid tags (class_3486, FluidTags): water.
package net.minecraft;

public final class class_3486 {
    private class_3486() {
    }

    public static final class_6862<class_3610> field_15517 = new class_6862<>(class_2960.method_60654("water"));
}
