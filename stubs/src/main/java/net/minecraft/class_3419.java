// Stand-in for the game's sound category enum (class_3419, SoundCategory).
package net.minecraft;

public enum class_3419 {
    field_15250("master"),
    field_15253("music"),
    field_15247("record"),
    field_15245("block"),
    field_15248("player"),
    field_15254("neutral");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    public String method_14840() { return name; }
}
