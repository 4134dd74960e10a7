// Stand-in for the game's vertex format (class_293) and its draw mode (class_5596): names only.
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_5596 {
        /** QUADS */
        field_27382,
        /** LINES */
        field_27377,
        /** TRIANGLES */
        field_27379
    }
}
