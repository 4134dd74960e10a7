// Stand-in for the game's voxel shapes helper (class_259): the full-cube shape.
package net.minecraft;

public class class_259 {
    /** fullCube */
    public static class_265 method_1077() {
        return class_265.FULL_CUBE;
    }
}
