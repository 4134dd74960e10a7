// Stand-in for the game's draw context (class_332): drawing does nothing except that drawn text is collected for the host (takeDrawnText).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private static final List<String> DRAWN_TEXT = new ArrayList<>();

    private final class_310 client;
    private final class_4587 matrices = new class_4587();

    public class_332(class_310 client) {
        this.client = client;
    }

    /** Records one piece of text drawn this frame. */
    static void recordText(String text) {
        synchronized (DRAWN_TEXT) {
            DRAWN_TEXT.add(text);
        }
    }

    /** The text drawn since the last call, in drawing order; the list is emptied. */
    public static List<String> takeDrawnText() {
        synchronized (DRAWN_TEXT) {
            List<String> drawn = List.copyOf(DRAWN_TEXT);
            DRAWN_TEXT.clear();
            return drawn;
        }
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return client.method_22683().method_4486();
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return client.method_22683().method_4502();
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** drawText: records the text, returns the x after it */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        recordText(text.getString());
        return x + textRenderer.method_27525(text) + (shadow ? 1 : 0);
    }

    /** drawTextWithShadow: records the text, returns the x after it */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    /** drawTexture: draws nothing */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    /** fillGradient: draws nothing */
    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
    }

    /** fill with a z: draws nothing */
    public void method_51737(int x1, int y1, int x2, int y2, int z, int color) {
    }

    /** drawItem: draws nothing */
    public void method_51427(class_1799 item, int x, int y) {
    }

    /** drawItem with seed and z: draws nothing */
    public void method_51429(class_1799 item, int x, int y, int seed, int z) {
    }
}
