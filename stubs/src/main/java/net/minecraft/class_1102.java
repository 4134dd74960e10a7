// Stand-in for the game's abstract sound instance (class_1102): the plain fields of a sound (id, category, volume, pitch, position, repeat).
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    /** id */
    protected final class_2960 field_5448;
    /** category */
    protected final class_3419 field_5447;
    protected final class_5819 field_38800;
    /** volume, pitch (public: the mod sets them on running sounds) */
    public float field_5442 = 1.0f;
    public float field_5441 = 1.0f;
    /** x, y, z */
    public double field_5439;
    public double field_5450;
    public double field_5449;
    /** repeat, repeatDelay */
    protected boolean field_5446;
    protected int field_5451;
    /** attenuationType */
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5478;
    /** relative */
    protected boolean field_18936;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this(sound.method_14833(), category, random);
    }

    protected class_1102(class_2960 soundId, class_3419 category, class_5819 random) {
        this.field_5448 = soundId;
        this.field_5447 = category;
        this.field_38800 = random;
    }

    @Override
    public class_2960 method_4775() {
        return field_5448;
    }

    @Override
    public class_3419 method_4774() {
        return field_5447;
    }

    @Override
    public boolean method_4786() {
        return field_5446;
    }

    @Override
    public float method_4781() {
        return field_5442;
    }

    @Override
    public float method_4782() {
        return field_5441;
    }

    @Override
    public double method_4784() {
        return field_5439;
    }

    @Override
    public double method_4779() {
        return field_5450;
    }

    @Override
    public double method_4778() {
        return field_5449;
    }

    @Override
    public String toString() {
        return "SoundInstance[" + field_5448 + "]";
    }
}
