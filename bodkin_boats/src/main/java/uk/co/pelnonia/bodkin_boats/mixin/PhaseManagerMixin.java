/*
 * Replaces the result of getCurrent on class_1526 with a new BbEnderDragonPhase built from
 * field_7065, so callers never get the manager's stored phase. A fresh instance is made on every
 * call, so callers cannot rely on getting the same object twice.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1521;
import net.minecraft.class_1526;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.entities.ender_dragon.BbEnderDragonPhase;

@Mixin(class_1526.class)
public class PhaseManagerMixin {
    
    @Inject(at = @At("HEAD"), method = "getCurrent()Lnet/minecraft/entity/boss/dragon/phase/Phase;", cancellable = true)
    private void getCurrent(CallbackInfoReturnable<class_1521> cir) {
        class_1526 thisObject = (class_1526) (Object) this;
        cir.setReturnValue(new BbEnderDragonPhase(thisObject.field_7065));
    }


}
