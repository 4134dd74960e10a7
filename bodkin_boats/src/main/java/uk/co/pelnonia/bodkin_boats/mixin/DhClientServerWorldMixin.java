/*
 * Client-only mixin that hooks the start of Distant Horizons' DhClientServerWorld.doWorldGen and
 * skips the whole method body whenever the BodkinBoatsClient flag is false.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import com.seibel.distanthorizons.core.world.DhClientServerWorld;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

/**
 * Stops distant horizons from caching the world unless CACHE_DH_CHUNKS is set
 */
@Mixin(DhClientServerWorld.class)
@Environment(EnvType.CLIENT)
public class DhClientServerWorldMixin {

	/**
	 * remap is false because the target is a Distant Horizons method, so its name is matched as
	 * written without a mapping lookup.
	 */
	@Inject(method = "doWorldGen()V", at = @At("HEAD"), cancellable = true, remap = false)
	private void doWorldGen(CallbackInfo ci) {
		// Cancelling at HEAD means none of the original method runs; when the flag is true the
		// callback simply returns and the body runs unchanged.
		if(!BodkinBoatsClient.CACHE_DH_CHUNKS){
			ci.cancel();
		}
	}
}
