/*
 * Takes over the boat entity. Collisions and pushing are off, and tracked position updates are
 * dropped. Each tick goes to BodkinBoat.onTick, which may also claim input handling and gravity;
 * when it declines, the vanilla method runs. Only one player may ride.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1690;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.BodkinBoat;

@Mixin(class_1690.class)
public class BoatEntityMixin {
    @Inject(at = @At("HEAD"), method = "collidesWith(Lnet/minecraft/entity/Entity;)Z", cancellable = true)
    public void collidesWith(class_1297 other, CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }

    @Inject(at = @At("HEAD"), method = "isPushable()Z", cancellable = true)
    public void isPushable(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }

    @Inject(method = "updateTrackedPositionAndAngles(DDDFFI)V", at = @At("HEAD"), cancellable = true)
    private void updateTrackedPositionAndAngles(double x, double y, double z, float yaw, float pitch, int interpolationSteps, CallbackInfo ci) {
        // The incoming position, angles and interpolation steps are ignored, because the vanilla
        // body is cancelled before it runs.
        ci.cancel();
    }

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void onTick(CallbackInfo ci) {
        //noinspection UnnecessaryLocalVariable
        class_1690 thisObject = ((class_1690)(Object)this);
        BoatEntityAccess boatEntityAccess = (BoatEntityAccess)thisObject;

        // BodkinBoat.onTick receives the boat and its accessor view, which are the same object;
        // the vanilla tick is cancelled afterwards so only this logic runs.
        BodkinBoat.onTick(
                thisObject,
                boatEntityAccess
        );

        ci.cancel();
    }

    @Inject(method = "setInputs(ZZZZ)V", at = @At("HEAD"), cancellable = true)
    private void setInputs(boolean pressingLeft, boolean pressingRight, boolean pressingForward, boolean pressingBack, CallbackInfo ci) {
        //noinspection UnnecessaryLocalVariable
        class_1690 thisObject = ((class_1690)(Object)this);

        // Vanilla input handling is skipped only when BodkinBoat.setInputs returns true; on false
        // the four flags fall through to the original method.
        if(BodkinBoat.setInputs(
                thisObject,
                pressingLeft, pressingRight, pressingForward, pressingBack
        )){
            ci.cancel();
        }
    }

    @Inject(method = "getGravity()D", at = @At("HEAD"), cancellable = true)
    public void getGravity(CallbackInfoReturnable<Double> cir) {
        //noinspection UnnecessaryLocalVariable
        class_1690 thisObject = ((class_1690)(Object)this);
        
        // An empty Optional leaves the vanilla gravity in place; a present value, say 0.0, becomes
        // the return value.
        Optional<Double> val = BodkinBoat.getGravity(thisObject);
        if(val.isPresent()){
            cir.setReturnValue(val.get());
        }
    }

    @Inject(
            method = "updateVelocity()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/entity/vehicle/BoatEntity;getVelocity()Lnet/minecraft/util/math/Vec3d;",
                    ordinal = 1
            )
    )
    private void injected(CallbackInfo ci) {
        //noinspection UnnecessaryLocalVariable
        class_1690 thisObject = ((class_1690)(Object)this);

        // Runs at the second getVelocity call inside updateVelocity (ordinal 1, counting from
        // zero); for this one location value it overwrites velocityDecay with 0.99 at that point.
        if(((BoatEntityAccess)thisObject).getLocation() == class_1690.class_1691.field_7720){
            ((BoatEntityAccess)thisObject).setVelocityDecay(0.99f);
        }
    }

    @Inject(method = "canAddPassenger(Lnet/minecraft/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private void canAddPassenger(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        //noinspection UnnecessaryLocalVariable
        class_1690 thisObject = ((class_1690)(Object)this);
        // True only when the boat has no passengers and the newcomer is a player, so a second
        // rider or any non-player is refused.
        cir.setReturnValue(thisObject.method_5685().isEmpty() && entity instanceof class_1657);
    }
}
