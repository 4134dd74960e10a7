// Stand-in for the game's text formatting enum (class_124, Formatting): the colours and modifiers the mod uses.
package net.minecraft;

public enum class_124 {
    field_1060("GREEN", 0x55FF55),
    field_1061("RED", 0xFF5555),
    field_1075("AQUA", 0x55FFFF),
    field_1078("BLUE", 0x5555FF),
    field_1067("BOLD", null),
    field_1073("UNDERLINE", null);

    private final String name;
    private final Integer color;

    class_124(String name, Integer color) {
        this.name = name;
        this.color = color;
    }

    /** The RGB colour, or null for a modifier. */
    public Integer method_532() { return color; }

    public boolean method_543() { return color == null; }

    @Override
    public String toString() { return name; }
}
