/*
 * When OVERRIDE_TITLE_SCREEN is on, any class_9807 or class_500 screen is replaced by a new
 * BbTitleScreen on its next tick, and that screen's own tick is cancelled. Because this check runs
 * on every class_437 tick, BbTitleScreen must be neither of those types or it would replace itself
 * each tick.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_9807;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.screens.title_screen.BbTitleScreen;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public class ScreenMixin {

	@Inject(at = @At(value = "HEAD"), method = "tick()V", cancellable = true)
	public void inject(CallbackInfo ci) {
		class_437 thisObject = (class_437) (Object) this;

		if (
			((Object) thisObject instanceof class_9807 || (Object) thisObject instanceof class_500) &&
			BodkinBoatsClient.OVERRIDE_TITLE_SCREEN
		){
			class_310.method_1551().method_1507(new BbTitleScreen());
			ci.cancel();
		}
	}

}
