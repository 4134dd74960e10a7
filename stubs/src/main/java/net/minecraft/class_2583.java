// Stand-in for the game's text style (class_2583, Style): an immutable colour, modifiers and click event.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

/**
 * Holds only a colour, modifiers and a click event; the game's style also carries a hover event,
 * insertion text and a font, which this stub lacks.
 */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, EnumSet.noneOf(class_124.class), null);

    private final Integer color;
    private final Set<class_124> modifiers;
    private final class_2558 clickEvent;

    private class_2583(Integer color, Set<class_124> modifiers, class_2558 clickEvent) {
        this.color = color;
        this.modifiers = modifiers;
        this.clickEvent = clickEvent;
    }

    /** RGB colour (the alpha byte is dropped). */
    public class_2583 method_36139(int rgb) { return new class_2583(rgb & 0xFFFFFF, modifiers, clickEvent); }

    /** A colour or a modifier from a formatting. */
    public class_2583 method_10977(class_124 formatting) {
        if (formatting.method_543()) {
            EnumSet<class_124> m = modifiers.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(modifiers);
            m.add(formatting);
            return new class_2583(color, m, clickEvent);
        }
        return new class_2583(formatting.method_532(), modifiers, clickEvent);
    }

    public class_2583 method_10958(class_2558 event) { return new class_2583(color, modifiers, event); }

    public Integer method_10973() { return color; }
    public Set<class_124> modifiers() { return modifiers; }
    public class_2558 method_10970() { return clickEvent; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && java.util.Objects.equals(s.color, color) && s.modifiers.equals(modifiers)
                && java.util.Objects.equals(s.clickEvent, clickEvent);
    }
    @Override
    public int hashCode() { return java.util.Objects.hash(color, modifiers, clickEvent); }
    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "none" : String.format("#%06X", color)) + ", " + modifiers
                + (clickEvent == null ? "" : ", click=" + clickEvent) + "}";
    }
}
