/*
 * Calls IronGolemLogic.onTick with the entity at the start of every tickMovement of class_1439.
 * The injection is not cancellable, so the original movement code still runs afterwards.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1439;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.entities.iron_golem.IronGolemLogic;

@Mixin(class_1439.class)
public class IronGolemEntityMixin {
    @Inject(at = @At("HEAD"), method = "tickMovement()V")
    private void tickMovement(CallbackInfo ci) {
        class_1439 thisObject = (class_1439) (Object) this;

        IronGolemLogic.onTick(thisObject);
    }
}
