/*
 * Client-side mixin that guards Distant Horizons' SharedApi.applyChunkUpdate, dropping each chunk
 * update before its original code runs while the BodkinBoatsClient flag is false. It pairs with
 * the doWorldGen hook so both entry points are gated by one flag.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import com.seibel.distanthorizons.core.api.internal.SharedApi;
import com.seibel.distanthorizons.core.wrapperInterfaces.chunk.IChunkWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.ILevelWrapper;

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
@Mixin(SharedApi.class)
@Environment(EnvType.CLIENT)
public class SharedApiMixin {

	/**
	 * The full descriptor selects the overload taking a chunk wrapper, a level wrapper and a
	 * boolean and returning void; the handler must repeat those parameters before CallbackInfo for
	 * Mixin to accept it.
	 */
	@Inject(method = "applyChunkUpdate(Lcom/seibel/distanthorizons/core/wrapperInterfaces/chunk/IChunkWrapper;Lcom/seibel/distanthorizons/core/wrapperInterfaces/world/ILevelWrapper;Z)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void applyChunkUpdate(IChunkWrapper chunkWrapper, ILevelWrapper level, boolean updateNeighborChunks, CallbackInfo ci) {
		// A cancelled update is dropped, not stored, so this hook never applies chunks that
		// arrived while the flag was off.
		if(!BodkinBoatsClient.CACHE_DH_CHUNKS){
			ci.cancel();
		}
	}
}
