/*
 * Client-only change to the boat model: the parts list it returns is replaced by five named
 * children of the root, namely bottom, back, front, right and left. The vanilla builder never
 * runs.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import com.google.common.collect.ImmutableList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_554;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_554.class)
public class BoatEntityModelMixin {
    @Inject(method = "getParts(Lnet/minecraft/client/model/ModelPart;)Lcom/google/common/collect/ImmutableList$Builder;", at = @At("HEAD"), cancellable = true)
    void getParts(class_630 root, CallbackInfoReturnable<ImmutableList.Builder<class_630>> cir) {
        // Each call makes a new builder holding exactly these five parts in this order; any other
        // children of root are left out.
        ImmutableList.Builder<class_630> builder = new ImmutableList.Builder<>();
        builder.add(
            root.method_32086("bottom"),
            root.method_32086("back"),
            root.method_32086("front"),
            root.method_32086("right"),
            root.method_32086("left")
        );
        cir.setReturnValue(builder);
    }
}
