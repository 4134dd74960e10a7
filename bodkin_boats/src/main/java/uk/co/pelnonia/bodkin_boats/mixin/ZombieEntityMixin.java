/*
 * Replaces the builder returned by createZombieAttributes with the one from
 * ZombieLogic.createZombieAttributes, so the original attribute setup never runs and every
 * attribute must come from ZombieLogic. The target is static, so the handler is static too and has
 * no entity to read.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1642;
import net.minecraft.class_5132;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.entities.zombie.ZombieLogic;

@Mixin(class_1642.class)
public class ZombieEntityMixin {
    @Inject(at = @At(value = "HEAD"), method = "createZombieAttributes()Lnet/minecraft/entity/attribute/DefaultAttributeContainer$Builder;", cancellable = true)
    private static void createZombieAttributes(CallbackInfoReturnable<class_5132.class_5133> cir) {
        cir.setReturnValue(ZombieLogic.createZombieAttributes());
    }
}
