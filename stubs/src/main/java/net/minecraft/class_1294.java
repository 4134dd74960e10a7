// Stand-in for the game's built-in status effects (class_1294): the ones the mod names, registered under the game's ids (minecraft:slowness, ...).
package net.minecraft;

public final class class_1294 {
    private class_1294() {
    }

    public static final class_6880<class_1291> field_5905 = register("invisibility");
    public static final class_6880<class_1291> field_5906 = register("slow_falling");
    public static final class_6880<class_1291> field_5907 = register("resistance");
    public static final class_6880<class_1291> field_5908 = register("unluck");
    public static final class_6880<class_1291> field_5909 = register("slowness");
    public static final class_6880<class_1291> field_5910 = register("strength");
    public static final class_6880<class_1291> field_5912 = register("glowing");
    public static final class_6880<class_1291> field_5924 = register("regeneration");
    public static final class_6880<class_1291> field_5927 = register("conduit_power");

    private static class_6880<class_1291> register(String path) {
        // Every effect here gets the same category and a white colour, unlike the game, where each
        // effect has its own category, colour and attribute modifiers.
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60655("minecraft", path), new class_1291(class_4081.field_18271, 0xffffff));
    }
}
