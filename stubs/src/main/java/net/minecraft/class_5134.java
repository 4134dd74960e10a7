// Stand-in for the game's entity attributes (class_5134, EntityAttributes): the attributes the mod sets, as registry entries.
package net.minecraft;

public final class class_5134 {
    private class_5134() {
    }

    /** An attribute: its id and default value. */
    public record Attribute(class_2960 id, double fallback) {
    }

    private static class_6880<Attribute> of(String name, double fallback) {
        class_2960 id = class_2960.method_60654(name);
        return class_6880.of(id, new Attribute(id, fallback));
    }

    public static final class_6880<Attribute> field_23717 = of("attribute.field_23717", 32.0);
    public static final class_6880<Attribute> field_23719 = of("attribute.field_23719", 0.7);
    public static final class_6880<Attribute> field_23721 = of("attribute.field_23721", 2.0);
    public static final class_6880<Attribute> field_23724 = of("attribute.field_23724", 0.0);
    public static final class_6880<Attribute> field_23727 = of("attribute.field_23727", 0.0);
}
