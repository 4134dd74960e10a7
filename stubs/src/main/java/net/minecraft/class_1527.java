// Stand-in for the game's ender dragon phase type (class_1527): a named phase id.
package net.minecraft;

public class class_1527<T extends class_1521> {
    /** The phase type the mod's phase reports. */
    public static final class_1527<class_1521> field_7078 = new class_1527<>(0, "HoldingPattern");

    private final int id;
    private final String name;

    public class_1527(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name + " (#" + id + ")";
    }
}
