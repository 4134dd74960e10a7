// Stand-in for the game's vertex consumer provider (class_4597): hands out a vertex consumer per render layer.
package net.minecraft;

@FunctionalInterface
public interface class_4597 {
    /** A provider whose consumers draw nothing. */
    class_4597 DISCARD = layer -> class_4588.DISCARD;

    class_4588 getBuffer(class_1921 layer);
}
