/*
 * Swaps the minimap helper's ice test on the client so that this mod's track blocks count as ice,
 * alongside three blocks taken from class_2246. The injection runs at the head and always sets a
 * return value, so the original isIceBlock body never runs and its own block list is ignored.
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

    @Inject(at = @At(value = "HEAD"), method = "isIceBlock(Lnet/minecraft/block/BlockState;)Z", cancellable = true)
    private static void isIceBlock(class_2680 state, CallbackInfoReturnable<Boolean> cir) {
        // The result is true when the state matches any of the eleven listed blocks; a new track
        // block must be appended here to be treated as ice.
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
                state.method_27852(BodkinBoatBlocks.ORANGE_ICE_BLOCK.block)
        );
    }

}
