/*
 * Routes five minecart methods to MinecartLogic at their head. Tick runs the logic before the
 * game's tick, isPushable can only be turned to false, collidesWith and willHitBlockAt always take
 * MinecartLogic's answer, and the box is replaced when MinecartLogic supplies one.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1688;
import net.minecraft.class_2338;
import net.minecraft.class_238;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.entities.minecart.MinecartLogic;

@Mixin(class_1688.class)
public class MinecartEntityMixin {
    @Inject(at = @At("HEAD"), method = "tick()V")
    private void tick(CallbackInfo ci) {
        class_1688 thisObject = (class_1688) (Object) this;
        // This injection is not cancellable, so the game's tick always follows.
        MinecartLogic.onTick(thisObject);
    }

    @Inject(at = @At("HEAD"), method = "isPushable()Z", cancellable = true)
    private void isPushable(CallbackInfoReturnable<Boolean> cir) {
        class_1688 thisObject = (class_1688) (Object) this;
        // A true answer leaves the game's own result in place, so MinecartLogic can block pushing
        // but never force it.
        if (!MinecartLogic.isPushable(thisObject)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(at = @At("HEAD"), method = "collidesWith(Lnet/minecraft/entity/Entity;)Z", cancellable = true)
    private void collidesWith(class_1297 other, CallbackInfoReturnable<Boolean> cir) {
        class_1688 thisObject = (class_1688) (Object) this;
        // A value is always set here, so the game's own collision rule never runs for minecarts.
        cir.setReturnValue(MinecartLogic.collidesWith(thisObject, other));
    }

    /**
     * MinecartLogic returns null for carts whose box is left as it is.
     */
    @Inject(at = @At("HEAD"), method = "calculateBoundingBox()Lnet/minecraft/util/math/Box;", cancellable = true)
    private void calculateBoundingBox(CallbackInfoReturnable<class_238> cir) {
        class_1688 thisObject = (class_1688) (Object) this;
        class_238 hitbox = MinecartLogic.getHitbox(thisObject);
        if (hitbox != null) {
            cir.setReturnValue(hitbox);
        }
    }

    @Inject(at = @At("HEAD"), method = "willHitBlockAt(Lnet/minecraft/util/math/BlockPos;)Z", cancellable = true)
    private void willHitBlockAt(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        class_1688 thisObject = (class_1688) (Object) this;
        // A value is always set here, so the game's own block check never runs.
        cir.setReturnValue(MinecartLogic.willHitBlockAt(thisObject, pos));
    }
}
