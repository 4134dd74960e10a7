// Stand-in for the game's built-in registries (class_7923, Registries): the registries the mod registers into.
package net.minecraft;

public final class class_7923 {
    private class_7923() {
    }

    /**
     * Only these registries exist here, each starting empty, while the game's Registries holds
     * many more.
     */
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_2960.method_60654("sound_event"));
    public static final class_2378<class_1291> field_41174 = new class_2378<>(class_2960.method_60654("mob_effect"));
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2960.method_60654("block"));
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_2960.method_60654("entity_type"));
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60654("item"));
    public static final class_2378<class_1761> field_44687 = new class_2378<>(class_2960.method_60654("item_group"));
}
