/*
 * Lets BodkinBoatsClient.onWorldRenderLayer intercept each renderLayer call of class_761, passing
 * the same layer, camera position and both matrices. A true result cancels the original drawing of
 * that layer; false lets it draw as usual.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WorldRendererMixin {
    @Inject(method = "renderLayer(Lnet/minecraft/client/render/RenderLayer;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V", at = @At("HEAD"), cancellable = true)
    public void renderLayer(
        class_1921 renderLayer,
        double x,
        double y,
        double z,
        Matrix4f matrix4f,
        Matrix4f positionMatrix,
        CallbackInfo ci
    ) {
        // The hook runs before any of the original rendering of the layer.
        if(BodkinBoatsClient.onWorldRenderLayer(renderLayer, x, y, z, matrix4f, positionMatrix)) {
            ci.cancel();
        }
    }

}
