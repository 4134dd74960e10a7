/*
 * Makes vehicles ignore all damage, and turns hits from tagged sources into a spin-out for the
 * server player returned by method_31483. A player with GHOST_EFFECT is unaffected. With
 * SHIELD_EFFECT only a sound plays at their position; otherwise a SpinOutPayload(0) is sent to
 * that player.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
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
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;

@Mixin(class_8836.class)
public class VehicleEntityMixin {
	@Inject(at = @At("HEAD"), method = "damage(Lnet/minecraft/entity/damage/DamageSource;F)Z", cancellable = true)
	public void damage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
		class_8836 thisObject = (class_8836) (Object) this;

		// All three conditions must hold: the source passes the class_8103.field_42249 check, the
		// method_31483 entity is a class_3222, and that player lacks GHOST_EFFECT.
		if (source.method_48789(class_8103.field_42249) && thisObject.method_31483() instanceof class_3222 serverPlayerEntity && !serverPlayerEntity.method_6059(BodkinBoats.GHOST_EFFECT)) {
			if(serverPlayerEntity.method_6059(BodkinBoats.SHIELD_EFFECT)){
				// TODO: Make different shield sound?
				serverPlayerEntity.method_37908().method_47967(
					null,
					serverPlayerEntity.method_23317(), serverPlayerEntity.method_23318(), serverPlayerEntity.method_23321(),
					class_3417.field_15150, class_3419.field_15248,
					1.0f,
					1.0f,
					0L
				);
			} else {
				// The payload goes only to the hit player.
				ServerPlayNetworking.send(
					serverPlayerEntity,
					new SpinOutPayload(0)
				);
			}
		}
		// Vehicles never take damage
		cir.setReturnValue(false);
	}
}
