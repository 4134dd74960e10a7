// Stand-in for the game's entity model layers (class_5602): the vanilla layers the mod names.
package net.minecraft;

public class class_5602 {
    /** PLAYER */
    public static final class_5601 field_27577 = new class_5601(class_2960.method_60655("minecraft", "player"), "main");
}
