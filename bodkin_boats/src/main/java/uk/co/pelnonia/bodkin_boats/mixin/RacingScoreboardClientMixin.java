/*
 * Stops the racing scoreboard overlay before it draws anything, in any of three cases. These are
 * when class_310.method_1551().field_1690.field_1842 is set, when the client race state is 4, or
 * when the local player has LOADING_SCREEN_EFFECT.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardClient;

@Environment(EnvType.CLIENT)
@Mixin(RacingScoreboardClient.class)
public class RacingScoreboardClientMixin {
    @Inject(at = @At(value = "HEAD"), method = "renderCustomScoreboard(Lnet/minecraft/client/gui/DrawContext;)V", cancellable = true)
    private static void renderCustomScoreboard(class_332 context, CallbackInfo ci) {
        if (
                class_310.method_1551().field_1690.field_1842 ||
                BodkinBoatsClient.RACE_STATE == 4 ||
                (
                    class_310.method_1551().field_1724 instanceof class_746 clientPlayer &&
                    clientPlayer.method_6059(BodkinBoats.LOADING_SCREEN_EFFECT)
                )
        ) {
            ci.cancel();
        }
    }
}
