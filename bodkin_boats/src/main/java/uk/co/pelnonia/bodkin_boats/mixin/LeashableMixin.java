/*
 * Patches the static tickLeash of the class_9817 interface. The handler takes only the callback
 * info and leaves out the target's Entity argument, which Mixin allows when all of them are
 * omitted.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_9817;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9817.class)
public interface LeashableMixin {
    // Skips leash ticking entirely
    @Inject(method = "tickLeash(Lnet/minecraft/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void tickLeash(CallbackInfo ci) {
        ci.cancel();
    }
}
