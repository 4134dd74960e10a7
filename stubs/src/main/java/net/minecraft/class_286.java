// Stand-in for the game's buffer renderer (class_286): drawing a built buffer draws nothing; the text of the bound texture (a browser's page) is recorded as drawn.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_286 {
    /** drawWithGlobalProgram */
    public static void method_43433(class_9801 buffer) {
        for (String line : RenderSystem.getTextureText(RenderSystem.getShaderTexture(0))) {
            class_332.recordText(line);
        }
    }
}
