/*
 * For class_1560, runs EndermanLogic at the start of each movement tick and replaces its goal
 * setup with a single BbEndermanWonderGoal.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1560;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.entities.enderman.BbEndermanWonderGoal;
import uk.co.pelnonia.bodkin_boats.entities.enderman.EndermanLogic;

@Mixin(class_1560.class)
public class EndermanEntityMixin  {
    /**
     * The callback is never cancelled, so the normal tickMovement body still runs after
     * EndermanLogic.onTick.
     */
    @Inject(method = "tickMovement()V", at = @At("HEAD"), cancellable = true)
    private void tick(CallbackInfo ci) {
        class_1560 thisObject = (class_1560)(Object)this;
        EndermanLogic.onTick(thisObject);
    }

    /**
     * Adds BbEndermanWonderGoal at priority 0 with 1.0 to field_6201, then cancels. None of the
     * normal goals are ever registered, so this is the entity's only goal there.
     */
    @Inject(method = "initGoals()V", at = @At("HEAD"), cancellable = true)
    private void initGoals(CallbackInfo ci) {
        class_1560 thisObject = (class_1560)(Object)this;
        thisObject.field_6201.method_6277(0, new BbEndermanWonderGoal(thisObject, 1.0));
        ci.cancel();
    }

}
