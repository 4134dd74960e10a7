/*
 * Client-side hooks into the class_619 renderer that pass each minecart draw to MinecartLogic. At
 * the start of render every argument is forwarded, along with a flag for whether the cart shows a
 * block. At the start of renderBlock, MinecartLogic decides whether the original block drawing
 * runs at all.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1688;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_619;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.entities.minecart.MinecartLogic;

@Environment(EnvType.CLIENT)
@Mixin(class_619.class)
public class MinecartEntityRendererMixin {
    /**
     * The last argument says whether the cart shows a block.
     */
    @Inject(at = @At("HEAD"), method = "render(Lnet/minecraft/entity/vehicle/AbstractMinecartEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V")
    private void render(class_1688 abstractMinecartEntity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, CallbackInfo ci) {
        // This injection is not cancellable, so the original render always runs after onRender
        // returns.
        MinecartLogic.onRender(abstractMinecartEntity, yaw, tickDelta, matrixStack, vertexConsumerProvider, light, !abstractMinecartEntity.method_7519().method_26215());
    }

    /**
     * The block is left undrawn when MinecartLogic has drawn something in its place.
     */
    @Inject(at = @At("HEAD"), method = "renderBlock(Lnet/minecraft/entity/vehicle/AbstractMinecartEntity;FLnet/minecraft/block/BlockState;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", cancellable = true)
    private void renderBlock(class_1688 entity, float delta, class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // The injection is at HEAD, so cancelling skips the whole original renderBlock body. A
        // false result lets it draw as usual.
        if (MinecartLogic.onRenderBlock(entity, delta, state, matrices, vertexConsumers, light)) {
            ci.cancel();
        }
    }
}
