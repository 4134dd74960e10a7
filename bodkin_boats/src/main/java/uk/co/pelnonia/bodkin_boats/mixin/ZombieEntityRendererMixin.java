/*
 * Client-side hook that hands every argument of class_1010's render for class_1642 to
 * ZombieRenderLogic.onRenderZombie before the original body runs.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1010;
import net.minecraft.class_1642;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.entities.zombie.ZombieRenderLogic;

@Environment(EnvType.CLIENT)
@Mixin(class_1010.class)
public class ZombieEntityRendererMixin {
    /**
     * Runs before the model is drawn, so the offset and scale apply to it.
     */
    @Inject(at = @At("HEAD"), method = "render(Lnet/minecraft/entity/mob/ZombieEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V")
    private void render(class_1642 zombieEntity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, CallbackInfo ci) {
        // The injection cannot cancel, so the original render always follows, using the same
        // matrixStack that onRenderZombie received.
        ZombieRenderLogic.onRenderZombie(zombieEntity, yaw, tickDelta, matrixStack, vertexConsumerProvider, light);
    }
}
