// Stand-in for the game's block tags (class_3481, BlockTags): the tags the mod tests blocks against, holding the game's blocks they hold (ice kinds, air).
package net.minecraft;

public final class class_3481 {
    private class_3481() {
    }

    /** The game's ice blocks. */
    public static final class_6862<class_2248> field_15467 = new class_6862<class_2248>(class_2960.method_60654("tag.field_15467"))
            .add(class_2246.field_10295).add(class_2246.field_10225).add(class_2246.field_10384);
    public static final class_6862<class_2248> field_15493 = new class_6862<>(class_2960.method_60654("tag.field_15493"));
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60654("tag.field_15503"));
    public static final class_6862<class_2248> field_24076 = new class_6862<>(class_2960.method_60654("tag.field_24076"));
    /** Air. */
    public static final class_6862<class_2248> field_51989 = new class_6862<class_2248>(class_2960.method_60654("tag.field_51989")).add(class_2246.field_10124);
}
