// Stand-in for the game's status effect instance (class_1293): effect, duration, amplifier and display flags.
package net.minecraft;

public class class_1293 {
    /** Duration meaning "never runs out". */
    public static final int INFINITE = -1;

    private final class_6880<class_1291> type;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean showParticles;
    private boolean showIcon;

    public class_1293(class_6880<class_1291> type, int duration) {
        this(type, duration, 0);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(type, duration, amplifier, ambient, showParticles, showParticles);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    /** getEffectType */
    public class_6880<class_1291> method_5579() {
        return type;
    }

    /** getDuration */
    public int method_5584() {
        return duration;
    }

    /** getAmplifier */
    public int method_5578() {
        return amplifier;
    }

    /** isAmbient */
    public boolean method_5591() {
        return ambient;
    }

    /** shouldShowParticles */
    public boolean method_5581() {
        return showParticles;
    }

    /** shouldShowIcon */
    public boolean method_5592() {
        return showIcon;
    }

    public boolean isInfinite() {
        return duration == INFINITE;
    }

    /** Takes over a stronger (higher amplifier) or, at the same amplifier, longer effect; true if anything changed. */
    public boolean upgrade(class_1293 that) {
        boolean changed = false;
        if (that.amplifier > this.amplifier) {
            this.amplifier = that.amplifier;
            this.duration = that.duration;
            changed = true;
        } else if (that.amplifier == this.amplifier && !this.isInfinite() && (that.isInfinite() || that.duration > this.duration)) {
            this.duration = that.duration;
            changed = true;
        }
        if (that.ambient != this.ambient || that.showParticles != this.showParticles || that.showIcon != this.showIcon) {
            this.ambient = that.ambient;
            this.showParticles = that.showParticles;
            this.showIcon = that.showIcon;
            changed = true;
        }
        return changed;
    }

    /** One tick: lets the effect act if it wants to this tick, then counts down. False once the effect has run out. */
    public boolean tickDuration(class_1309 entity) {
        if (duration == 0) {
            return false;
        }
        class_1291 effect = type.comp_349();
        if (effect.method_5552(duration, amplifier)) {
            effect.applyUpdateEffect(entity, amplifier);
        }
        if (!this.isInfinite()) {
            duration--;
        }
        return duration != 0;
    }

    @Override
    public String toString() {
        return type.comp_349() + " x " + (amplifier + 1) + ", Duration: " + (isInfinite() ? "infinite" : String.valueOf(duration));
    }
}
