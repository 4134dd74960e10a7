/*
 * Overrides isDisallowedInPeaceful for every hostile entity. Instances of class_1545 get false,
 * while every other hostile gets true, no matter what the vanilla method would have answered.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1545;
import net.minecraft.class_1588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1588.class)
public class HostileEntityMixin {

    @Inject(method = "isDisallowedInPeaceful()Z", at = @At("HEAD"), cancellable = true)
    private void isDisallowedInPeaceful(CallbackInfoReturnable<Boolean> cir) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        class_1588 thisObject = ((class_1588)(Object)this);

        cir.setReturnValue(
                !(
                        thisObject instanceof class_1545
                )
        );
    }
}
