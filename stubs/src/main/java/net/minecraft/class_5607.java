// Stand-in for the game's textured model data (class_5607): model data plus texture size; bakes into model parts.
package net.minecraft;

public class class_5607 {
    private final class_5609 data;
    private final int width;
    private final int height;

    private class_5607(class_5609 data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /** of */
    public static class_5607 method_32110(class_5609 data, int textureWidth, int textureHeight) {
        return new class_5607(data, textureWidth, textureHeight);
    }

    /** createModel */
    public class_630 method_32109() {
        return data.method_32111().method_32112(width, height);
    }
}
