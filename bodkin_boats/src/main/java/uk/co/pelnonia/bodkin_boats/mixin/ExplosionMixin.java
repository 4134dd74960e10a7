package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1927;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1927.class)
public class ExplosionMixin  {
    /**
     * Always returns false from the head, so no explosion ever destroys blocks.
     */
    @Inject(method = "shouldDestroy()Z", at = @At("HEAD"), cancellable = true)
    private void shouldDestroy(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }
}
