/*
 * Client-side hook that calls TurtleRenderLogic.onRenderTurtle with every argument of class_1013's
 * render, once that render has finished.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1013;
import net.minecraft.class_1481;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.entities.turtle.TurtleRenderLogic;

@Environment(EnvType.CLIENT)
@Mixin(class_1013.class)
public class TurtleEntityRendererMixin {
    /**
     * TAIL places the call at the end of render, so anything drawn there comes after the turtle
     * model. With no cancel, the original always runs in full.
     */
    @Inject(at = @At("TAIL"), method = "render(Lnet/minecraft/entity/passive/TurtleEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V")
    private void render(class_1481 turtleEntity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, CallbackInfo ci) {
        TurtleRenderLogic.onRenderTurtle(turtleEntity, yaw, tickDelta, matrixStack, vertexConsumerProvider, light);
    }
}
