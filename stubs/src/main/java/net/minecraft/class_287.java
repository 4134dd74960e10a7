// Stand-in for the game's buffer builder (class_287): counts the vertices it is given and builds an empty buffer.
package net.minecraft;

public class class_287 implements class_4588 {
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private int vertexCount;

    public class_287(class_293.class_5596 drawMode, class_293 format) {
        this.drawMode = drawMode;
        this.format = format;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        vertexCount++;
        return this;
    }

    /** end: the built buffer */
    public class_9801 method_60800() {
        return new class_9801(drawMode, format, vertexCount);
    }
}
