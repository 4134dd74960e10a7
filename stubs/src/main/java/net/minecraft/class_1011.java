// Stand-in for the game's native image (class_1011): an image size only, no pixels.
package net.minecraft;

public class class_1011 {
    private final int width;
    private final int height;

    public class_1011(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getWidth, getHeight */
    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }
}
