/*
 * Replaces the targeted mob's movement and AI ticks. On the server, a mob with no vehicle that is
 * older than 20 ticks acts on the nearest player within two blocks and then removes itself, and
 * past 1200 ticks it is killed. Both vanilla methods are cancelled at their head, so they never
 * run.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1545;
import net.minecraft.class_1657;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4051;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1545.class)
public class BlazeEntityMixin {

    @Inject(method = "tickMovement()V", at = @At("HEAD"), cancellable = true)
    private void tickMovement(CallbackInfo ci) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        class_1545 thisObject = ((class_1545)(Object)this);

        if(!thisObject.method_37908().method_8608()){

            if(
                thisObject.method_5854() == null &&
                thisObject.field_6012 > 20
            ) {
                // The predicate limits the search to 2.0 blocks, and distanceTo below repeats that
                // limit strictly: a player 1.5 blocks away triggers, one at exactly 2.0 does not.
                class_1657 player = thisObject.method_37908().method_18461(class_4051.method_36625().method_18418(2.0D), thisObject.method_23317(), thisObject.method_23318(), thisObject.method_23321());

                if (player != null && player.method_5739(thisObject) < 2){
                    // A player who already has this effect hears a sound and loses all status
                    // effects; any other player gets a second effect for 20 * 5 = 100 ticks at
                    // amplifier 0.
                    if(player.method_6059(class_1294.field_5907)){
                        player.method_37908().method_47967(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15150, class_3419.field_15248, 1F, 1F, 0L);
                        player.method_6012();
                    } else {
                        player.method_37222(new class_1293(class_1294.field_5908, 20 * 5, 0), thisObject);
                    }
                    thisObject.method_31472();
                }

            }

            if(thisObject.field_6012 > 20 * 60){
                thisObject.method_5768();
            }
        }

        ci.cancel();
    }

    @Inject(method = "mobTick()V", at = @At("HEAD"), cancellable = true)
    private void mobTick(CallbackInfo ci) {
        ci.cancel();
    }
}
