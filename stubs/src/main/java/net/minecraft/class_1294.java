// Stand-in for the game's built-in status effects (class_1294): the ones the mod names, registered under plain ids.
package net.minecraft;

public final class class_1294 {
    private class_1294() {
    }

    public static final class_6880<class_1291> field_5905 = register("effect_5905");
    public static final class_6880<class_1291> field_5906 = register("effect_5906");
    public static final class_6880<class_1291> field_5907 = register("effect_5907");
    public static final class_6880<class_1291> field_5908 = register("effect_5908");
    public static final class_6880<class_1291> field_5909 = register("effect_5909");
    public static final class_6880<class_1291> field_5910 = register("effect_5910");
    public static final class_6880<class_1291> field_5912 = register("effect_5912");
    public static final class_6880<class_1291> field_5924 = register("effect_5924");
    public static final class_6880<class_1291> field_5927 = register("effect_5927");

    private static class_6880<class_1291> register(String path) {
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60655("minecraft", path), new class_1291(class_4081.field_18271, 0xffffff));
    }
}
