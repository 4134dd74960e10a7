// Stand-in for the game's block tags (class_3481, BlockTags): the tags the mod tests blocks against.
package net.minecraft;

public final class class_3481 {
    private class_3481() {
    }

    public static final class_6862<class_2248> field_15467 = new class_6862<>(class_2960.method_60654("tag.field_15467"));
    public static final class_6862<class_2248> field_15493 = new class_6862<>(class_2960.method_60654("tag.field_15493"));
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60654("tag.field_15503"));
    public static final class_6862<class_2248> field_24076 = new class_6862<>(class_2960.method_60654("tag.field_24076"));
    public static final class_6862<class_2248> field_51989 = new class_6862<>(class_2960.method_60654("tag.field_51989"));
}
