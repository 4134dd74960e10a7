// Stand-in for the game's look-at command (class_2183): its anchor enum (class_2184), feet or eyes.
package net.minecraft;

public class class_2183 {
    public enum class_2184 {
        field_9853("feet"),
        field_9851("eyes");

        private final String id;

        class_2184(String id) {
            this.id = id;
        }

        @Override
        public String toString() { return id; }
    }
}
