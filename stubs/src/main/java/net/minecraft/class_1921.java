// Stand-in for the game's render layer (class_1921): a named layer, optionally with a texture; nothing is drawn.
package net.minecraft;

public class class_1921 {
    private final String name;
    private final class_2960 texture;

    protected class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public String getName() {
        return name;
    }

    public class_2960 getTexture() {
        return texture;
    }

    /** getEntitySolid-style layer for a texture */
    public static class_1921 method_23572(class_2960 texture) {
        return new class_1921("entity_cutout", texture);
    }

    /** entity layer without culling for a texture */
    public static class_1921 method_23580(class_2960 texture) {
        return new class_1921("entity_cutout_no_cull", texture);
    }

    /** translucent entity layer for a texture */
    public static class_1921 method_23592(class_2960 texture, boolean affectsOutline) {
        return new class_1921("entity_translucent", texture);
    }

    /** lines */
    public static class_1921 method_23594() {
        return new class_1921("lines", null);
    }

    /** debug quads */
    public static class_1921 method_51784() {
        return new class_1921("debug_quads", null);
    }

    @Override
    public String toString() {
        return "RenderLayer[" + name + (texture == null ? "" : ":" + texture) + "]";
    }
}
