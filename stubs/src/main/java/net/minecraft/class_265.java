// Stand-in for the game's voxel shape (class_265, VoxelShape): one box in block units (0..1).
package net.minecraft;

public final class class_265 {
    public static final class_265 FULL_CUBE = new class_265(new class_238(0, 0, 0, 1, 1, 1));
    public static final class_265 EMPTY = new class_265(null);

    private final class_238 box;

    public class_265(class_238 box) {
        this.box = box;
    }

    /** The box, or null when empty. */
    public class_238 box() { return box; }

    public boolean isEmpty() { return box == null; }

    public boolean isFullCube() {
        return box != null && box.field_1323 <= 0 && box.field_1322 <= 0 && box.field_1321 <= 0
                && box.field_1320 >= 1 && box.field_1325 >= 1 && box.field_1324 >= 1;
    }
}
