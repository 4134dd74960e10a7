/*
 * Adds race rules to the player's dismount check and blocks attacks unless an ability flag is set.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1690;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

@Mixin(class_1657.class)
public class PlayerEntityMixin {
	@Inject(
			method = "shouldDismount()Z",
			at = @At("HEAD"),
			cancellable = true
	)
	private void shouldDismount(CallbackInfoReturnable<Boolean> cir) {
		class_1657 player = (class_1657) (Object) this;

		// While RACE_STATE is not -1, a player riding a boat without the field_7478 ability is
		// kept mounted. The one exception is RACE_STATE 5 for the player whose UUID is
		// FORHEAD_UUID.
		if(BodkinBoats.RACE_STATE != -1) {
			if (!player.method_31549().field_7478) {
				if (player.method_5854() instanceof class_1690) {
					if(BodkinBoats.RACE_STATE == 5 && player.method_5667().equals(BodkinBoats.FORHEAD_UUID)){
						cir.setReturnValue(true);
						return;
					}
					else {
						// There is no return here, so in RACE_STATE 0 the check below can still
						// turn this false into true.
						cir.setReturnValue(false);
					}
				}
			}
		}

		if(BodkinBoats.RACE_STATE == 0) {
			// For example, a player 2.5 blocks from the centre of that block position may
			// dismount, while one at 3.0 may not.
			if (player.method_19538().method_1022(player.method_37908().method_43126().method_46558()) < 3d) {
				cir.setReturnValue(true);
			}
		}
	}

	@Inject(
			method = "attack(Lnet/minecraft/entity/Entity;)V",
			at = @At("HEAD"),
			cancellable = true
	)
	private void attack(class_1297 target, CallbackInfo ci) {
		class_1657 player = (class_1657) (Object) this;

		// Without the field_7476 ability, the attack is cancelled before any vanilla attack logic
		// runs.
		if(!player.method_31549().field_7476){
			ci.cancel();
		}
	}
}
