// Stand-in for the game's entity dimensions (class_4048, EntityDimensions): width, height, eye height, attachments, fixed flag.
package net.minecraft;

public record class_4048(float comp_2185, float comp_2186, float comp_2187, Object comp_2188, boolean comp_2189) {
    /** Scalable dimensions, eye height at 85% of the height. */
    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height, height * 0.85F, null, false);
    }

    /** The box of an entity standing at pos. */
    public class_238 method_30757(class_243 pos) {
        double r = comp_2185 / 2.0;
        return new class_238(pos.field_1352 - r, pos.field_1351, pos.field_1350 - r, pos.field_1352 + r, pos.field_1351 + comp_2186, pos.field_1350 + r);
    }
}
