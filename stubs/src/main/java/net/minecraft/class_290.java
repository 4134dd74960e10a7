// Stand-in for the game's vertex formats (class_290): the format constants the mod names.
package net.minecraft;

public class class_290 {
    /** POSITION_TEXTURE_COLOR */
    public static final class_293 field_1575 = new class_293("position_texture_color");
}
