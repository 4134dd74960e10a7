// Stand-in for the game's text (class_2561, Text, also serving as its mutable form): literal or translatable content with a style.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

public class class_2561 implements Message {
    /** Translations used by getString (key to text); the host fills it from the language files. */
    public static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    private final String content;
    private final boolean translatable;
    private class_2583 style = class_2583.field_24360;

    protected class_2561(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    /** Literal text. */
    public static class_2561 method_43470(String text) { return new class_2561(text, false); }

    /** Plain text from a string; a null string gives empty text. */
    public static class_2561 method_30163(String text) { return new class_2561(text == null ? "" : text, false); }

    /** Translatable text. */
    public static class_2561 method_43471(String key) { return new class_2561(key, true); }

    public String content() { return content; }
    public boolean isTranslatable() { return translatable; }
    public class_2583 method_10866() { return style; }

    /** The content alone, translated when translatable (the key when no translation is known). */
    public String contentString() {
        return translatable ? TRANSLATIONS.getOrDefault(content, content) : content;
    }

    @Override
    public String getString() {
        return contentString();
    }

    /** The string cut to at most the given length. */
    public String method_10858(int length) {
        String s = getString();
        return s.length() <= length ? s : s.substring(0, length);
    }

    public class_2561 method_27661() {
        class_2561 copy = new class_2561(content, translatable);
        copy.style = style;
        return copy;
    }

    public class_2561 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_2561 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    public class_2561 method_27692(class_124 formatting) {
        return method_10862(style.method_10977(formatting));
    }

    public class_2561 method_54663(int rgb) {
        return method_10862(style.method_36139(rgb));
    }

    /** The text as styled parts, its own style laid over the given one (one part; none when empty). */
    public List<class_2561> method_36136(class_2583 baseStyle) {
        List<class_2561> parts = new ArrayList<>();
        if (!contentString().isEmpty()) {
            parts.add(method_43470(contentString()).method_10862(merge(style, baseStyle)));
        }
        return parts;
    }

    private static class_2583 merge(class_2583 own, class_2583 parent) {
        class_2583 result = parent;
        if (own.method_10973() != null) {
            result = result.method_36139(own.method_10973());
        }
        for (class_124 m : own.modifiers()) {
            result = result.method_10977(m);
        }
        if (own.method_10970() != null) {
            result = result.method_10958(own.method_10970());
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2561 t && t.content.equals(content) && t.translatable == translatable
                && t.style.equals(style);
    }
    @Override
    public int hashCode() { return content.hashCode() * 31 + style.hashCode(); }
    @Override
    public String toString() { return getString(); }
}
