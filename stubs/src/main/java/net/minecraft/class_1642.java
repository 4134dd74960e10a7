// Stand-in for the game's zombie (class_1642): a hostile mob whose attribute set the mod replaces.
package net.minecraft;

public class class_1642 extends class_1588 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    /** createZombieAttributes */
    public static class_5132.class_5133 createZombieAttributes() {
        return class_1588.method_26918();
    }
}
