// Stand-in for the game's sound events (class_3417, SoundEvents): the vanilla sounds the mod plays, registered on first use.
package net.minecraft;

public final class class_3417 {
    private class_3417() {
    }

    private static class_3414 of(String path) {
        // Each sound is registered under an id built from its field name, not under the game's own
        // sound id, so ids read back from these never match the game's.
        return class_2378.method_10230(class_7923.field_41172, class_2960.method_60654(path), class_3414.method_47908(class_2960.method_60654(path)));
    }

    private static class_6880<class_3414> ref(String path) {
        return class_2378.method_47985(class_7923.field_41172, class_2960.method_60654(path), class_3414.method_47908(class_2960.method_60654(path)));
    }

    // Named by the field they stand for; the mod only needs distinct sounds.
    public static final class_3414 field_14549 = of("sound.field_14549");
    public static final class_3414 field_14627 = of("sound.field_14627");
    public static final class_3414 field_14649 = of("sound.field_14649");
    public static final class_3414 field_14669 = of("sound.field_14669");
    public static final class_3414 field_14709 = of("sound.field_14709");
    public static final class_3414 field_14898 = of("sound.field_14898");
    public static final class_3414 field_14934 = of("sound.field_14934");
    public static final class_3414 field_14991 = of("sound.field_14991");
    public static final class_3414 field_15062 = of("sound.field_15062");
    public static final class_3414 field_15150 = of("sound.field_15150");
    public static final class_6880<class_3414> field_15152 = ref("sound.field_15152");
    public static final class_6880<class_3414> field_15191 = ref("sound.field_15191");
    public static final class_3414 field_15197 = of("sound.field_15197");
    public static final class_3414 field_15200 = of("sound.field_15200");
    public static final class_3414 field_15222 = of("sound.field_15222");
    public static final class_3414 field_15231 = of("sound.field_15231");
    public static final class_6880<class_3414> field_18310 = ref("sound.field_18310");
    public static final class_6880<class_3414> field_49044 = ref("sound.field_49044");
    public static final class_3414 field_49783 = of("sound.field_49783");
}
