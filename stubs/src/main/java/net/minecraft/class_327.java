// Stand-in for the game's text renderer (class_327): widths from a fixed 6-pixel advance per character; drawing records the text (see class_332).
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
    /** Advance of each character, in GUI pixels. */
    public static final int CHAR_WIDTH = 6;
    /** fontHeight */
    public final int field_2000 = 9;
    /** random */
    public final class_5819 field_2001 = class_5819.method_43047();

    /** getWidth(String) */
    public int method_1727(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** getWidth(text) */
    public int method_27525(class_2561 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    /** draw: records the text, returns the x after it */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        class_332.recordText(text.getString());
        return (int) x + method_27525(text) + (shadow ? 1 : 0);
    }

    public enum class_6415 {
        /** NORMAL */
        field_33993,
        /** SEE_THROUGH */
        field_33994,
        /** POLYGON_OFFSET */
        field_33995
    }
}
