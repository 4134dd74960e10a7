// Stand-in for the game's render system (com.mojang.blaze3d RenderSystem): keeps the render state it is given; nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_5944;

public final class RenderSystem {
    private static boolean blend;
    private static boolean depthTest;
    private static boolean cull = true;
    private static Supplier<class_5944> shader;
    private static final int[] SHADER_TEXTURES = new int[12];
    private static final float[] SHADER_COLOR = {1.0f, 1.0f, 1.0f, 1.0f};
    /** What a texture painted by a stand-in shows (a browser's page), as text, by its id. */
    private static final Map<Integer, Supplier<List<String>>> TEXTURE_TEXT = new ConcurrentHashMap<>();

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void setShader(Supplier<class_5944> program) {
        shader = program;
    }

    public static void setShaderTexture(int texture, int glId) {
        if (texture >= 0 && texture < SHADER_TEXTURES.length) {
            SHADER_TEXTURES[texture] = glId;
        }
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static boolean isCullEnabled() {
        return cull;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR.clone();
    }

    public static int getShaderTexture(int texture) {
        return texture >= 0 && texture < SHADER_TEXTURES.length ? SHADER_TEXTURES[texture] : 0;
    }

    /** Sets (null: removes) what the texture shows, as text; drawing with it bound records that text as drawn. */
    public static void setTextureText(int glId, Supplier<List<String>> text) {
        if (text == null) {
            TEXTURE_TEXT.remove(glId);
        } else {
            TEXTURE_TEXT.put(glId, text);
        }
    }

    public static List<String> getTextureText(int glId) {
        Supplier<List<String>> text = TEXTURE_TEXT.get(glId);
        return text == null ? List.of() : text.get();
    }
}
