// Stand-in for the game's framebuffer (class_276): its size only.
package net.minecraft;

public class class_276 {
    /** textureWidth, textureHeight */
    public int field_1482;
    public int field_1481;
    public final boolean useDepthAttachment;
    private static int nextTextureId = 1;
    private final int colorAttachment;

    public class_276(boolean useDepth) {
        this.useDepthAttachment = useDepth;
        synchronized (class_276.class) {
            this.colorAttachment = nextTextureId++;
        }
    }

    /** getColorAttachment: the id of the texture holding its picture */
    public int method_30277() {
        return colorAttachment;
    }

    /** resize */
    public void method_1234(int width, int height, boolean getError) {
        this.field_1482 = width;
        this.field_1481 = height;
    }
}
