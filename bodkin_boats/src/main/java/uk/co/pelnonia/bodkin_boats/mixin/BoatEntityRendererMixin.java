/*
 * Client-only mixin on the boat renderer that, once the boat has been drawn, passes the boat and
 * each render argument unchanged to BrsHandler.renderBrs.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1690;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_881;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.track.BrsHandler;

/**
 * The environment marker keeps this mixin to the client.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_881.class)
public class BoatEntityRendererMixin {
    /**
     * Draws the recovery bee above the boat after the boat itself.
     */
    @Inject(at = @At("TAIL"), method = "render(Lnet/minecraft/entity/vehicle/BoatEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V")
    private void render(class_1690 boatEntity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, CallbackInfo ci) {
        // Injected at TAIL, so this runs after the renderer's own drawing and uses the same light
        // value.
        BrsHandler.renderBrs(boatEntity, yaw, tickDelta, matrixStack, vertexConsumerProvider, light);
    }
}
