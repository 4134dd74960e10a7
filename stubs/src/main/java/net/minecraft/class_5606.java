// Stand-in for the game's model part builder (class_5606): collects cuboids with their texture offsets.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects cuboids; each one records the texture offset and mirror flag current when it is added,
 * so set those before adding it.
 */
public class class_5606 {
    public record Cuboid(int u, int v, float offsetX, float offsetY, float offsetZ,
                         float sizeX, float sizeY, float sizeZ, class_5605 dilation, boolean mirror) {
    }

    private final List<Cuboid> cuboids = new ArrayList<>();
    private int textureX;
    private int textureY;
    private boolean mirror;

    /** create */
    public static class_5606 method_32108() {
        return new class_5606();
    }

    /** uv */
    public class_5606 method_32101(int textureX, int textureY) {
        this.textureX = textureX;
        this.textureY = textureY;
        return this;
    }

    /** mirrored */
    public class_5606 method_32096() {
        return method_32106(true);
    }

    /** mirrored(boolean) */
    public class_5606 method_32106(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    /** cuboid */
    public class_5606 method_32098(float offsetX, float offsetY, float offsetZ, float sizeX, float sizeY, float sizeZ, class_5605 dilation) {
        cuboids.add(new Cuboid(textureX, textureY, offsetX, offsetY, offsetZ, sizeX, sizeY, sizeZ, dilation, mirror));
        return this;
    }

    public List<Cuboid> getCuboids() {
        return Collections.unmodifiableList(cuboids);
    }
}
