/*
 * Replaces the minimap helper's ice-block test on the client so that the mod's custom ice and
 * launch-pad blocks are drawn like vanilla ice.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import jewtvet.boathud_f1.MapHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2246;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.blocks.BodkinBoatBlocks;

@Environment(EnvType.CLIENT)
@Mixin(MapHelper.class)
public class MiniMapMapHelperMixin {
	/**
	 * Injected at the head and cancellable, so setting the return value skips the original method
	 * body entirely.
	 */
	@Inject(
			method = "isIceBlock(Lnet/minecraft/block/BlockState;)Z",
			at = @At("HEAD"),
			cancellable = true
	)
	private static void isIceBlock(class_2680 state, CallbackInfoReturnable<Boolean> cir) {
		// Three vanilla blocks and nine mod blocks count as ice. Any other state gives false,
		// including the pipe, invisible blue ice and mic blocks.
		cir.setReturnValue(
				state.method_27852(class_2246.field_10295) ||
						state.method_27852(class_2246.field_10225) ||
						state.method_27852(class_2246.field_10384) ||
						state.method_27852(BodkinBoatBlocks.LAUNCH_PAD_BLOCK.block) ||
						state.method_27852(BodkinBoatBlocks.MINI_LAUNCH_PAD_BLOCK.block) ||
						state.method_27852(BodkinBoatBlocks.RED_ICE_BLOCK.block) ||
						state.method_27852(BodkinBoatBlocks.RED_BLUE_ICE_BLOCK.block) ||
						state.method_27852(BodkinBoatBlocks.WHITE_ICE_BLOCK.block) ||
						state.method_27852(BodkinBoatBlocks.BLACK_ICE_BLOCK.block) ||
						state.method_27852(BodkinBoatBlocks.GREY_ICE_BLOCK.block) ||
						state.method_27852(BodkinBoatBlocks.ORANGE_ICE_BLOCK.block) ||
						state.method_27852(BodkinBoatBlocks.WOODEN_ICE_BLOCK.block));

	}
}
