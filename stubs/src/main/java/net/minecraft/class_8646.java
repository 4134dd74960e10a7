// Stand-in for the game's scoreboard display slot enum (class_8646): the slots the mod shows objectives in.
package net.minecraft;

public enum class_8646 {
    field_45156("list"),
    field_45157("sidebar");

    private final String name;

    class_8646(String name) {
        this.name = name;
    }

    public String method_15434() { return name; }
}
