// Stand-in for the game's abstract skeleton (class_1613): a hostile mob (its target and world come from the mob classes).
package net.minecraft;

public abstract class class_1613 extends class_1588 {
    protected class_1613(class_1299<? extends class_1613> type, class_1937 world) {
        super(type, world);
    }
}
