/*
 * Intercepts vehicle damage. Hits from the tagged damage types on a server player rider become
 * shield blocks or spin-outs, and ghost-effect riders are ignored. Messages go to the rider and to
 * any online owner of an attacking vex. The vehicle itself never takes damage.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1634;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8103;
import net.minecraft.class_8836;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.entities.vex.VexCustomFieldsInterface;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;

@Mixin(class_8836.class)
public class VehicleEntityMixin {
	@Inject(at = @At("HEAD"), method = "damage(Lnet/minecraft/entity/damage/DamageSource;F)Z", cancellable = true)
	public void damage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
		class_8836 thisObject = (class_8836)(Object)this;

		// Only damage sources in this tag trigger shield or spin-out handling; all other sources
		// fall straight to the final line.
		if (source.method_48789(class_8103.field_42249)) {
			if(thisObject.method_31483() instanceof class_3222 serverPlayerEntity){
				// A rider with the ghost effect gets no sound, message or spin-out.
				if(!serverPlayerEntity.method_6059(BodkinBoats.GHOST_EFFECT)) {

					if (serverPlayerEntity.method_6059(BodkinBoats.SHIELD_EFFECT)) {
						// The block sound plays at the rider's position with volume and pitch 1
						// and a fixed seed of 0.
						serverPlayerEntity.method_37908().method_47967(
								null,
								serverPlayerEntity.method_23317(),
								serverPlayerEntity.method_23318(),
								serverPlayerEntity.method_23321(),
								class_3417.field_15150,
								class_3419.field_15248,
								1f,
								1f,
								0L
						);

						// Messages are sent only when the attacker is a vex with a recorded owner
						// who can be found in the same world, so hits from unowned vexes are
						// blocked silently.
						if(source.method_5529() instanceof class_1634 vexEntity) {
							UUID playerOwner = ((VexCustomFieldsInterface) vexEntity).bodkinBoats$getPlayerOwner();
							if(playerOwner != null) {
								class_1657 owner = serverPlayerEntity.method_37908().method_18470(playerOwner);
								if(owner != null) {
									owner.method_43496(class_2561.method_30163(serverPlayerEntity.method_7334().getName() + " blocked your Vex!"));
									serverPlayerEntity.method_43496(class_2561.method_30163("You blocked " + owner.method_7334().getName() + "'s Vex with your Shield"));
								}
							}
						}
					}
					else{
						if(source.method_5529() instanceof class_1634 vexEntity) {
							UUID playerOwner = ((VexCustomFieldsInterface) vexEntity).bodkinBoats$getPlayerOwner();
							if(playerOwner != null) {
								class_1657 owner = serverPlayerEntity.method_37908().method_18470(playerOwner);
								if(owner != null) {
									owner.method_43496(class_2561.method_30163("Your Vex hit " + serverPlayerEntity.method_7334().getName() + "!"));
								}
							}
						}

						// Only an unshielded rider is told to spin out; the payload carries 0.
						ServerPlayNetworking.send(serverPlayerEntity, new SpinOutPayload(0));
					}
				}
			}
		}

		// Every path reaches this line, so the original damage method never runs and always
		// returns false.
		cir.setReturnValue(false);
	}
}
