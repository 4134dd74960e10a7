// Stand-in for the game's villager (class_1646): a plain path-aware mob.
package net.minecraft;

public class class_1646 extends class_1314 {
    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
    }
}
