/*
 * Hooks the class_1545 entity. Its movement tick runs BlazeLogic first, and its mob tick is
 * switched off.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1545;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.entities.blaze.BlazeLogic;

@Mixin(class_1545.class)
public class BlazeEntityMixin {
    /**
     * Runs BlazeLogic.onTickMovement at the start of tickMovement. The callback is never
     * cancelled, so the normal movement code still runs afterwards.
     */
    @Inject(method = "tickMovement()V", at = @At("HEAD"), cancellable = true)
    private void tickMovement(CallbackInfo ci) {
        class_1545 thisObject = (class_1545)(Object)this;

        BlazeLogic.onTickMovement(thisObject);
    }

    /**
     * Cancels mobTick at its head, so none of its body ever runs.
     */
    @Inject(method = "mobTick()V", at = @At("HEAD"), cancellable = true)
    private void mobTick(CallbackInfo ci) {
        ci.cancel();
    }
}
