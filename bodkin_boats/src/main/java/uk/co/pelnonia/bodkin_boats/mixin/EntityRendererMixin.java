/*
 * Scales the shadow radius the renderer computes for class_1690 boats of the field_7725 variant by
 * ACACIA_BOAT_SCALE.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

@Mixin(class_897.class)
public class EntityRendererMixin  {
    @Inject(method = "getShadowRadius(Lnet/minecraft/entity/Entity;)F", at = @At("RETURN"), cancellable = true)
    private void getShadowRadius(class_1297 entity, CallbackInfoReturnable<Float> cir) {
        // All other entities, and other boat variants, keep the radius as computed.
        if(
            entity instanceof class_1690 boatEntity
            &&
            boatEntity.method_47885() == class_1690.class_1692.field_7725
        ){
            cir.setReturnValue((float)(cir.getReturnValue()* BodkinBoats.ACACIA_BOAT_SCALE));
        }
    }
}
