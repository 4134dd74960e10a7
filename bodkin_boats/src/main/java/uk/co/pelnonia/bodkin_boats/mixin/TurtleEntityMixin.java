/*
 * Runs TurtleLogic.onTickMovement with the entity at the head of each tickMovement of class_1481.
 * Although it is marked cancellable, the handler never cancels, so the original movement code
 * always runs afterwards.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.entities.turtle.TurtleLogic;

@Mixin(class_1481.class)
public class TurtleEntityMixin {
    @Inject(at = @At(value = "HEAD"), method = "tickMovement()V", cancellable = true)
    private void tickMovement(CallbackInfo ci) {
        class_1481 thisObject = (class_1481) (Object) this;
        TurtleLogic.onTickMovement(thisObject);
    }
}
