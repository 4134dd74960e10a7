/*
 * Changes class_1690 boats for racing. Several methods (tick, fall,
 * updateTrackedPositionAndAngles, isPushable, collidesWith, canAddPassenger) are always replaced
 * outright. setInputs, getGravity and the head of getNearbySlipperiness hand over to BodkinBoat
 * and fall back to the normal code only when BodkinBoat declines. Other hooks adjust values inside
 * the normal code: velocity decay while gliding, and slipperiness for the field_7725 variant. Each
 * hook casts this to class_1690, or to BoatEntityAccess when it needs private fields.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1560;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3486;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.bodkin_boats.BodkinBoat;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;

@Mixin(class_1690.class)
public class BoatEntityMixin {

    /**
     * Replaces the collision check entirely. A boat whose first passenger is a class_1309 with
     * GHOST_EFFECT collides with nothing. Otherwise it collides only with class_1560 and
     * WallEntity instances, and every other entity passes through.
     */
    @Inject( at = @At("HEAD"), method="collidesWith(Lnet/minecraft/entity/Entity;)Z", cancellable=true)
	public void collidesWith(class_1297 other, CallbackInfoReturnable<Boolean> cir) {

        class_1690 thisObject = (class_1690)(Object)this;

	    if (thisObject.method_31483() instanceof class_1309 livingEntity) {
		if (livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)) {
		    cir.setReturnValue(false);
		    return;
		}
	    }
	    cir.setReturnValue(other instanceof class_1560 || other instanceof WallEntity);
	}


    /**
     * Boats can never be pushed.
     */
    @Inject( at = @At("HEAD"), method="isPushable()Z", cancellable=true)
	public void isPushable(CallbackInfoReturnable<Boolean> cir) {
	    cir.setReturnValue(false);
	}

    /**
     * Cancelled at its head, so incoming tracked positions and angles are never applied to the
     * boat.
     */
    @Inject(method = "updateTrackedPositionAndAngles(DDDFFI)V", at = @At("HEAD"), cancellable = true)
    private void updateTrackedPositionAndAngles(double x, double y, double z, float yaw, float pitch, int interpolationSteps, CallbackInfo ci) {
        ci.cancel();
    }

    /**
     * The normal tick is always skipped. All per-tick work is done by BodkinBoat.onTick, which
     * gets the accessor view so it can reach private fields and methods.
     */
    @Inject( at = @At("HEAD"), method="tick()V", cancellable=true)
	private void onTick(CallbackInfo ci) {
        class_1690 thisObject = (class_1690)(Object)this;
        BoatEntityAccess boatEntityAccess = (BoatEntityAccess)thisObject;
        BodkinBoat.onTick(thisObject, boatEntityAccess);
        ci.cancel();
    }

    @Inject( at = @At("HEAD"), method="setInputs(ZZZZ)V", cancellable=true)
	private void setInputs(boolean pressingLeft, boolean pressingRight, boolean pressingForward, boolean pressingBack, CallbackInfo ci) {

        class_1690 thisObject = (class_1690)(Object)this;
        // The normal input handling still runs whenever BodkinBoat.setInputs returns false.
        if(BodkinBoat.setInputs(thisObject, pressingLeft, pressingRight, pressingForward, pressingBack)) {
            ci.cancel();
        }
    }

    @Inject( at = @At("HEAD"), method="getGravity()D", cancellable=true)
	public void getGravity(CallbackInfoReturnable<Double> cir) {
        class_1690 thisObject = (class_1690)(Object)this;

        // An empty Optional leaves the normal gravity in place. A present value replaces it.
        Optional<Double> val = BodkinBoat.getGravity(thisObject);
        val.ifPresent(cir::setReturnValue);
	}

    /**
     * Runs inside updateVelocity just before its second getVelocity call (ordinal 1 counts from
     * zero). A decay set here takes effect in the code that follows in that method.
     */
    @Inject(
        method = "updateVelocity()V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/entity/vehicle/BoatEntity;getVelocity()Lnet/minecraft/util/math/Vec3d;",
            ordinal = 1
        )
    )
    private void injected(CallbackInfo ci) {
        class_1690 thisObject = (class_1690)(Object)this;

        // Applies only when the location is field_7720 and the passenger is a class_1657 without
        // NO_GLIDING_EFFECT. In every other case the decay the method has already set is kept.
        if(
            ((BoatEntityAccess)thisObject).getLocation() == class_1690.class_1691.field_7720
            &&
            thisObject.method_31483() instanceof class_1657 playerEntity
            &&
            !playerEntity.method_6059(BodkinBoats.NO_GLIDING_EFFECT)
        ){
            ((BoatEntityAccess)thisObject).setVelocityDecay(0.99f);
        }

    }

    // Only a single player passenger, and none while the race state is 5
    @Inject( at = @At("HEAD"), method="canAddPassenger(Lnet/minecraft/entity/Entity;)Z", cancellable=true)
	private void canAddPassenger(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        class_1690 thisObject = (class_1690)(Object)this;

        // Any entity that is not a class_1657 is always refused, whatever the race state.
        cir.setReturnValue(thisObject.method_5685().isEmpty() && entity instanceof class_1657 && BodkinBoats.RACE_STATE != 5);
    }

    /**
     * Always replaces the fall logic. The boat's current vertical velocity is first stored as
     * fallVelocity.
     */
    @Inject( at = @At("HEAD"), method="fall(DZLnet/minecraft/block/BlockState;Lnet/minecraft/util/math/BlockPos;)V", cancellable=true)
	private void fall(double heightDifference,
            boolean onGround,
            class_2680 state,
            class_2338 landedPosition,
            CallbackInfo ci) {
        class_1690 thisObject = (class_1690)(Object)this;

        ((BoatEntityAccess)thisObject).setFallVelocity(thisObject.method_18798().field_1351);
        // On the ground, method_38785 is called and nothing else changes. In the air, height drops
        // are added to field_6017 only when the fluid below is not in tag field_15517. A
        // heightDifference of -1.5 adds 1.5, and a rise adds nothing.
        if (onGround) {
            thisObject.method_38785();
        } else if (!thisObject.method_37908().method_8316(thisObject.method_24515().method_10074()).method_15767(class_3486.field_15517) && heightDifference < 0.0) {
            thisObject.field_6017 -= (float)heightDifference;
        }
        
        ci.cancel();
    }
	
	@Inject(method = "getNearbySlipperiness()F", at = @At("HEAD"), cancellable = true)
	private void getNearbySlipperiness(CallbackInfoReturnable<Float> cir) {
        class_1690 thisObject = (class_1690)(Object)this;
        
        // A present value is returned at once, and the normal slipperiness computation is skipped.
        Optional<Float> nearbySlipperiness = BodkinBoat.getNearbySlipperiness(thisObject);
        nearbySlipperiness.ifPresent(cir::setReturnValue);
	}

	@Inject(method = "getNearbySlipperiness()F", at = @At("RETURN"), cancellable = true)
	private void getNearbySlipperinessReturn(CallbackInfoReturnable<Float> cir) {
        class_1690 thisObject = (class_1690)(Object)this;

        // For the field_7725 variant, the result is multiplied by ACACIA_BOAT_SPEED_SCALE. A
        // result of 0.6 with a scale of 1.5 would become 0.9.
        if(
			thisObject.method_47885()
			.equals(class_1690.class_1692.field_7725)
		){
		    
		    cir.setReturnValue((float)(cir.getReturnValue() * BodkinBoats.ACACIA_BOAT_SPEED_SCALE));
        }
	}
        
}
