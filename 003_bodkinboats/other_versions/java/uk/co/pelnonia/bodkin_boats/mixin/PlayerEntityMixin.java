/*
 * Decides whether a player may leave what they ride, based on the static race state in
 * BodkinBoats. While a race state is set, a player riding a class_1690 is kept seated unless
 * field_7478 of method_31549() is set. The player whose id equals FORHEAD_UUID may leave in state
 * 5, and anyone within 3.0 blocks of the world spawn may leave in state 0.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1690;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

@Mixin(class_1657.class)
public class PlayerEntityMixin {

    /**
     * If neither branch sets a value, the original shouldDismount runs unchanged.
     */
    @Inject(at = @At(value = "HEAD"), method = "shouldDismount()Z", cancellable = true)
    private void shouldDismount(CallbackInfoReturnable<Boolean> cir) {
        class_1657 player = (class_1657) (Object) this;
        // A race state of -1 skips the seat lock entirely.
        if (BodkinBoats.RACE_STATE != -1 && !player.method_31549().field_7478 && player.method_5854() instanceof class_1690) {
            if (BodkinBoats.RACE_STATE == 5 && player.method_5667().equals(BodkinBoats.FORHEAD_UUID)) {
                cir.setReturnValue(true);
                return;
            }
            // There is no return here, so in state 0 the spawn-distance check below can still
            // overwrite this false with true.
            cir.setReturnValue(false);
        }
        // Close to the world spawn point in state 0 always allows dismounting
        if (BodkinBoats.RACE_STATE == 0 &&
            player.method_19538().method_1022(player.method_37908().method_43126().method_46558()) < 3.0
        ) {
            cir.setReturnValue(true);
            return;
        }
    }

}
