/*
 * Replaces the server's handling of vehicle-move packets from clients. It disconnects the player
 * for NaN coordinates or non-finite angles. Otherwise, when no teleport is pending, it refreshes
 * the player's chunk position and records the root vehicle's current server position as the last
 * ridden position. The packet's coordinates are checked but never applied to the vehicle.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import com.google.common.primitives.Floats;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2600;
import net.minecraft.class_2833;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public class ServerPlayNetworkHandlerMixin {
    @Inject(
            method = "onVehicleMove(Lnet/minecraft/network/packet/c2s/play/VehicleMoveC2SPacket;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    public void onVehicleMove(class_2833 packet, CallbackInfo ci) {
        //noinspection UnnecessaryLocalVariable
        class_3244 thisObject = ((class_3244)(Object)this);
        ServerPlayNetworkHandlerAccess thisAccessor = ((ServerPlayNetworkHandlerAccess)(Object)this);

        // Off the server thread, this call schedules the packet on the main thread and throws to
        // end the current call, so everything below runs on the server thread.
        class_2600.method_11073((class_2596) packet, thisObject, thisObject.field_14140.method_51469());
        if (isMovementInvalid(packet.method_12279(), packet.method_12280(), packet.method_12276(), packet.method_12281(), packet.method_12277())) {
            thisObject.method_52396(class_2561.method_43471("multiplayer.disconnect.invalid_vehicle_movement"));
        } else if (!thisAccessor.invokeHandlePendingTeleport()) {
            thisObject.field_14140.method_51469().method_14178().method_14096(thisObject.field_14140);
            class_1297 entity = thisObject.field_14140.method_5668();

            thisAccessor.setUpdatedRiddenX(entity.method_23317());
            thisAccessor.setUpdatedRiddenY(entity.method_23318());
            thisAccessor.setUpdatedRiddenZ(entity.method_23321());
        }
        ci.cancel();
    }

    @Unique
    private static boolean isMovementInvalid(double x, double y, double z, float yaw, float pitch) {
        // Coordinates fail only on NaN, angles on NaN or infinity: x = Infinity passes, while yaw
        // = NaN fails.
        return Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z) || !Floats.isFinite(pitch) || !Floats.isFinite(yaw);
    }
}
