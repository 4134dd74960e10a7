// Stand-in for the game's raycast context (class_3959, RaycastContext): a segment and what counts as a hit (class_3960, class_242).
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;
    final class_3960 shapeType;
    final class_242 fluidHandling;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
    }

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_3726 context) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
    }

    public class_243 method_17750() { return start; }
    public class_243 method_17747() { return end; }

    /** Which block shape stops the ray. */
    public enum class_3960 {
        field_17558,
        field_17559
    }

    /** Whether fluids stop the ray. */
    public enum class_242 {
        field_1348,
        field_1345,
        field_1347
    }
}
