/*
 * Sends every status effect change of a server player to every player on the server, and makes
 * isInTeleportationState always report true. The three effect hooks run at TAIL, after the
 * original handler finishes. Each loops over the server's player list and sends one packet per
 * player, including the affected player itself.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_2718;
import net.minecraft.class_2783;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public class ServerPlayerEntityMixin {
    // Effect changes are broadcast to every player on the server
    @Inject(at = @At(value = "TAIL"), method = "onStatusEffectApplied(Lnet/minecraft/entity/effect/StatusEffectInstance;Lnet/minecraft/entity/Entity;)V")
    public void onStatusEffectApplied(class_1293 effect, class_1297 source, CallbackInfo ci) {
        class_3222 thisObject = (class_3222) (Object) this;

        // With N players online, each change sends N packets; class_2783 carries this player's
        // entity id from method_5628, the effect instance and true.
        for (class_3222 serverPlayerEntity : thisObject.field_13995.method_3760().method_14571()) {
            serverPlayerEntity.field_13987.method_14364(
                new class_2783(
                    thisObject.method_5628(),
                    effect,
                    true
                )
            );
        }
    }
    
    @Inject(at = @At(value = "TAIL"), method = "onStatusEffectUpgraded(Lnet/minecraft/entity/effect/StatusEffectInstance;ZLnet/minecraft/entity/Entity;)V")
    public void onStatusEffectUpgraded(class_1293 effect, boolean reapplyEffect, class_1297 source, CallbackInfo ci) {
        class_3222 thisObject = (class_3222) (Object) this;

        // An upgraded effect is sent as a full effect packet, the same as a newly applied one,
        // whatever the value of reapplyEffect.
        for (class_3222 serverPlayerEntity : thisObject.field_13995.method_3760().method_14571()) {
            serverPlayerEntity.field_13987.method_14364(
                new class_2783(
                    thisObject.method_5628(),
                    effect,
                    true
                )
            );
        }
    }

    @Inject(at = @At(value = "TAIL"), method = "onStatusEffectRemoved(Lnet/minecraft/entity/effect/StatusEffectInstance;)V")
    public void onStatusEffectRemoved(class_1293 effect, CallbackInfo ci) {
        class_3222 thisObject = (class_3222) (Object) this;

        for (class_3222 serverPlayerEntity : thisObject.field_13995.method_3760().method_14571()) {
            // Removal sends class_2718 with the entity id and the effect's method_5579 value
            // instead of the whole instance.
            serverPlayerEntity.field_13987.method_14364(
                new class_2718(
                    thisObject.method_5628(),
                    effect.method_5579()
                )
            );
        }
    }

    /**
     * HEAD injection that always returns true, so the original check never runs and every caller
     * sees the player as teleporting.
     */
    @Inject(at = @At(value = "HEAD"), method = "isInTeleportationState()Z", cancellable = true)
    public void isInTeleportationState(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(true);
    }

}
