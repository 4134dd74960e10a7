// Stand-in for the game's damage source (class_1282): a damage-type id and the attacking entity.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1282 {
    private final class_2960 type;
    @Nullable private final class_1297 attacker;

    public class_1282(class_2960 type, @Nullable class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** isIn: whether the damage type is tagged with the tag. */
    public boolean method_48789(class_6862<class_2960> tag) {
        return tag.contains(type);
    }

    /** getAttacker */
    @Nullable
    public class_1297 method_5529() {
        return attacker;
    }

    public class_2960 getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
