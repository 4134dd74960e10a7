/*
 * Stops class_1510 from destroying blocks and runs EnderDragonLogic.onTick at the start of every
 * tickMovement.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1510;
import net.minecraft.class_238;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.entities.ender_dragon.EnderDragonLogic;

@Mixin(class_1510.class)
public class EnderDragonEntityMixin  {
    /**
     * Always returns false before the method body runs, so no block inside the box is ever
     * removed.
     */
    @Inject(method = "destroyBlocks(Lnet/minecraft/util/math/Box;)Z", at = @At("HEAD"), cancellable = true)
    private void destroyBlocks(class_238 box, CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }

    /**
     * Not cancellable, so the dragon's normal movement still runs after EnderDragonLogic.onTick.
     */
    @Inject(method = "tickMovement()V", at = @At("HEAD"))
    private void tickMovement(CallbackInfo ci) {
        class_1510 thisObject = (class_1510)(Object)this;
        EnderDragonLogic.onTick(thisObject);
    }
}
