// Stand-in for the game's damage type tags (class_8103, DamageTypeTags): the tag the mod checks damage against.
package net.minecraft;

public final class class_8103 {
    private class_8103() {
    }

    /** Tag over damage-type ids (the stand-in's damage types are named by id): holds an explosion's. */
    public static final class_6862<class_2960> field_42249 = new class_6862<class_2960>(class_2960.method_60654("tag.field_42249")).add(class_1927.DAMAGE_TYPE);
}
