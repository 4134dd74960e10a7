// Stand-in for the game's block state property (class_2769, Property): a name and its allowed values.
package net.minecraft;

import java.util.List;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String name() { return name; }
    public List<T> method_11898() { return values; }

    @Override
    public String toString() { return "Property{" + name + "=" + values + "}"; }
}
