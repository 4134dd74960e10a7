/*
 * Blocks dismounting whenever BodkinBoats.RACE_STATE is not -1 and a particular flag in the
 * player's abilities is unset: shouldDismount then returns false. In every other case the vanilla
 * method runs and decides.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

@Mixin(class_1657.class)
public class PlayerEntityMixin {

    @Inject(method = "shouldDismount()Z", at = @At("HEAD"), cancellable = true)
    private void shouldDismount(CallbackInfoReturnable<Boolean> cir) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        class_1657 player = ((class_1657)(Object)this);

        if(
                BodkinBoats.RACE_STATE != -1 &&
                !player.method_31549().field_7478
        ) {
            cir.setReturnValue(false);
        }
    }
}
