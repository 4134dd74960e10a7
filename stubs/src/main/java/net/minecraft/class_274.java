// Stand-in for the game's scoreboard criterion (class_274): a named criterion, and its render type enum (class_275).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_274 {
    private static final Map<String, class_274> CRITERIA = new ConcurrentHashMap<>();

    private final String name;

    private class_274(String name) {
        this.name = name;
    }

    /** The criterion of that name (one instance per name). */
    public static class_274 method_37270(String name) {
        return CRITERIA.computeIfAbsent(name, class_274::new);
    }

    public String method_1225() { return name; }

    public enum class_275 {
        field_1472("integer"),
        field_1471("hearts");

        private final String name;

        class_275(String name) {
            this.name = name;
        }

        public String method_1228() { return name; }
    }
}
