/*
 * Broadcasts a server player's status effect changes to every connected player. After the vanilla
 * handlers for an applied, upgraded or removed effect finish, each hook builds a packet that names
 * this player's entity id. It sends that packet through every player's network handler, including
 * this player's own.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_2596;
import net.minecraft.class_2718;
import net.minecraft.class_2783;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public class ServerPlayerEntityMixin {
    @Inject(
            method = "onStatusEffectApplied(Lnet/minecraft/entity/effect/StatusEffectInstance;Lnet/minecraft/entity/Entity;)V",
            at = @At("TAIL")
    )
    public void onStatusEffectApplied(class_1293 effect, class_1297 source, CallbackInfo ci) {
        //noinspection UnnecessaryLocalVariable
        class_3222 thisObject = ((class_3222) (Object) this);

        // The loop covers the server's full player list, so with ten players online each change
        // sends ten packets, one of them back to the affected player.
        for (class_3222 serverPlayerEntity : thisObject.field_13995.method_3760().method_14571()) {
            serverPlayerEntity.field_13987.method_14364((class_2596) new class_2783(
                    thisObject.method_5628(),
                    effect,
                    true
            ));
        }
    }

    @Inject(
            method = "onStatusEffectUpgraded(Lnet/minecraft/entity/effect/StatusEffectInstance;ZLnet/minecraft/entity/Entity;)V",
            at = @At("TAIL")
    )
    public void onStatusEffectUpgraded(class_1293 effect, boolean reapplyEffect, class_1297 source, CallbackInfo ci) {
        //noinspection UnnecessaryLocalVariable
        class_3222 thisObject = ((class_3222) (Object) this);

        for (class_3222 serverPlayerEntity : thisObject.field_13995.method_3760().method_14571()) {
            // Upgrades send the same packet type as fresh applications; reapplyEffect and source
            // are not consulted.
            serverPlayerEntity.field_13987.method_14364((class_2596) new class_2783(
                    thisObject.method_5628(),
                    effect,
                    true
            ));
        }
    }

    @Inject(
            method = "onStatusEffectRemoved(Lnet/minecraft/entity/effect/StatusEffectInstance;)V",
            at = @At("TAIL")
    )
    public void onStatusEffectRemoved(class_1293 effect, CallbackInfo ci) {
        //noinspection UnnecessaryLocalVariable
        class_3222 thisObject = ((class_3222) (Object) this);

        for (class_3222 serverPlayerEntity : thisObject.field_13995.method_3760().method_14571()) {
            // Removal needs only the effect's type, so this packet carries the entity id and
            // effect type rather than the whole effect instance.
            serverPlayerEntity.field_13987.method_14364((class_2596) new class_2718(
                    thisObject.method_5628(),
                    effect.method_5579()
            ));
        }
    }
}
