// Stand-in for the game's skeleton (class_1613): a hostile mob (its target and world come from the mob classes).
package net.minecraft;

public class class_1613 extends class_1588 {
    public class_1613(class_1299<? extends class_1613> type, class_1937 world) {
        super(type, world);
    }
}
