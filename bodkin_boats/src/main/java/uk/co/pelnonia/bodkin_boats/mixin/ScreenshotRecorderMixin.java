/*
 * In a development environment only, closes any open screen at the head of takeScreenshot by
 * setting the current screen to null. The injection cannot cancel, so the capture still goes ahead
 * with the framebuffer it was given.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_318.class)
public class ScreenshotRecorderMixin {
    @Inject(at = @At(value = "HEAD"), method = "takeScreenshot(Lnet/minecraft/client/gl/Framebuffer;)Lnet/minecraft/client/texture/NativeImage;")
    private static void takeScreenshot(class_276 framebuffer, CallbackInfoReturnable <class_1011> cir) {
        if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
            // The null check skips the screen change when nothing is open.
            if (class_310.method_1551().field_1755 != null) {
                class_310.method_1551().method_1507(null);
            }
        }
    }
}
