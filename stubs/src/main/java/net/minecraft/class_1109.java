// Stand-in for the game's positioned sound instance (class_1109): a sound with fixed settings, and the "master" factories the mod calls.
package net.minecraft;

public class class_1109 extends class_1102 {
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random, class_2338 pos) {
        this(sound.method_14833(), category, volume, pitch, random, false, 0, class_1113.class_1114.field_5478,
                pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, false);
    }

    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
                      int repeatDelay, class_1113.class_1114 attenuationType, double x, double y, double z, boolean relative) {
        super(id, category, random);
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_5439 = x;
        this.field_5450 = y;
        this.field_5449 = z;
        this.field_5446 = repeat;
        this.field_5451 = repeatDelay;
        this.field_5440 = attenuationType;
        this.field_18936 = relative;
    }

    /** master(sound, pitch) */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return method_4757(sound, pitch, 0.25f);
    }

    /** master(sound entry, pitch) */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return method_4758(sound.comp_349(), pitch);
    }

    /** master(sound, pitch, volume) */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound.method_14833(), class_3419.field_15250, volume, pitch, class_1113.method_43221(), false, 0,
                class_1113.class_1114.field_5476, 0.0, 0.0, 0.0, true);
    }
}
