// Stand-in for the game's built-in items (class_1802): the ones the mod names, as plain items registered under plain ids.
package net.minecraft;

public final class class_1802 {
    private class_1802() {
    }

    public static final class_1792 field_8043 = register("item_8043");
    public static final class_1792 field_8137 = register("item_8137");
    public static final class_1792 field_8162 = register("item_8162");
    public static final class_1792 field_8183 = register("item_8183");
    public static final class_1792 field_8235 = register("item_8235");
    public static final class_1792 field_8255 = register("item_8255");
    public static final class_1792 field_8270 = register("item_8270");
    public static final class_1792 field_8280 = register("item_8280");
    public static final class_1792 field_8353 = register("item_8353");
    public static final class_1792 field_8403 = register("item_8403");
    public static final class_1792 field_8449 = register("item_8449");
    public static final class_1792 field_8455 = register("item_8455");
    public static final class_1792 field_8618 = register("item_8618");
    public static final class_1792 field_8636 = register("item_8636");
    public static final class_1792 field_8672 = register("item_8672");
    public static final class_1792 field_8719 = register("item_8719");
    public static final class_1792 field_8733 = register("item_8733");
    public static final class_1792 field_8793 = register("item_8793");
    public static final class_1792 field_8814 = register("item_8814");
    public static final class_1792 field_49098 = register("item_49098");
    /** The iron sword a vex is spawned with. */
    public static final class_1792 IRON_SWORD = register("iron_sword");

    private static class_1792 register(String path) {
        // Each item here is built from empty settings, so getMaxCount gives 64 for all of them,
        // even the iron sword, which in the game does not stack (maximum 1).
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), new class_1792(new class_1792.class_1793()));
    }
}
