// Stand-in for the game's map colour (class_3620, MapColor): the colours the mod's blocks pick, by name.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_15977 = new class_3620("field_15977");
    public static final class_3620 field_15978 = new class_3620("field_15978");
    public static final class_3620 field_15987 = new class_3620("field_15987");
    public static final class_3620 field_16002 = new class_3620("field_16002");
    public static final class_3620 field_16009 = new class_3620("field_16009");
    public static final class_3620 field_16012 = new class_3620("field_16012");
    public static final class_3620 field_16022 = new class_3620("field_16022");

    private final String name;

    private class_3620(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
