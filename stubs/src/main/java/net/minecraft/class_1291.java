// Stand-in for the game's status effect (class_1291): category, colour and fade ticks; update hooks do nothing by default.
package net.minecraft;

public class class_1291 {
    private final class_4081 category;
    private final int color;
    private int fadeTicks;

    protected class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }

    /** canApplyUpdateEffect: whether the effect acts on this tick. */
    public boolean method_5552(int duration, int amplifier) {
        return false;
    }

    /** applyUpdateEffect: what the effect does when it acts (plain effects do nothing). */
    public boolean applyUpdateEffect(class_1309 entity, int amplifier) {
        return true;
    }

    /** fadeTicks */
    public class_1291 method_55649(int fadeTicks) {
        this.fadeTicks = fadeTicks;
        return this;
    }

    public class_4081 getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public int getFadeTicks() {
        return fadeTicks;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        return id != null ? id.toString() : this.getClass().getSimpleName();
    }
}
