/*
 * On the client, replaces the disconnected screen with WaitingForNextWorldScreen whenever the
 * disconnect text mentions "next".
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.screens.title_screen.WaitingForNextWorldScreen;

@Environment(EnvType.CLIENT)
@Mixin(class_419.class)
public class DisconnectedScreenMixin {
    @Inject(method = "init()V", at = @At("HEAD"), cancellable = true)
    private void init(CallbackInfo ci) {
        class_419 disconnectedScreen = (class_419)(Object)this;

        // This is a plain, case-sensitive substring test on the text's toString form, so any text
        // containing "next" anywhere matches. Non-matching texts get the normal screen.
        if(disconnectedScreen.field_52131.comp_2853().toString().contains("next")){
            // The new screen is shown first, and then init is cancelled so the disconnected screen
            // never finishes building.
            class_310.method_1551().method_1507(new WaitingForNextWorldScreen());
            ci.cancel();
        }
    }
}
