// Stand-in for the game's play network handler (class_3244, ServerPlayNetworkHandler): a joined player's connection on the server.
package net.minecraft;

import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;

public class class_3244 extends class_8609 {
    public class_3222 field_14140;
    /** Named as the mod's ServerPlayNetworkHandlerAccess names them. */
    private double updatedRiddenX;
    private double updatedRiddenY;
    private double updatedRiddenZ;
    /** A teleport the client has not confirmed yet (the host sets and clears it). */
    public class_243 pendingTeleport;
    /** Told when the connection closes, with the reason; the host takes its player off the server and shows its client the disconnect screen. May be null. */
    public Consumer<class_2561> disconnectListener;

    public class_3244(MinecraftServer server, class_3222 player) {
        super(server);
        this.field_14140 = player;
    }

    public class_3222 method_32311() { return field_14140; }

    /** onDisconnected: the player leaves the server (the host's listener, else the player is removed from the list and the world). */
    @Override
    protected void onDisconnected(class_2561 reason) {
        if (disconnectListener != null) {
            disconnectListener.accept(reason);
        } else {
            field_14140.method_29239();
            server.method_3760().removePlayer(field_14140);
            field_14140.method_31472();
            server.method_30002().removeEntity(field_14140);
        }
    }

    /** True while a teleport waits for the client's confirmation (moves are then ignored). */
    protected boolean handlePendingTeleport() {
        return pendingTeleport != null;
    }

    /** The client moved its vehicle: the server takes the new position (named as the mod's mixin names it). */
    public void onVehicleMove(class_2833 packet) {
        class_1297 vehicle = field_14140.method_5668();
        if (vehicle == field_14140 || handlePendingTeleport()) {
            return;
        }
        vehicle.method_5814(packet.method_12279(), packet.method_12280(), packet.method_12276());
        vehicle.method_36456(packet.method_12281());
        vehicle.method_36457(packet.method_12277());
        updatedRiddenX = vehicle.method_23317();
        updatedRiddenY = vehicle.method_23318();
        updatedRiddenZ = vehicle.method_23321();
    }

    /** The client moved its player on foot: the server takes the new position (not while it rides or a teleport waits). */
    public void onPlayerMove(class_2828 packet) {
        if (field_14140.method_5765() || handlePendingTeleport()) {
            return;
        }
        field_14140.method_5814(packet.x(), packet.y(), packet.z());
        field_14140.method_36456(packet.yaw());
        field_14140.method_36457(packet.pitch());
        field_14140.setOnGround(packet.onGround());
    }

    /** The client used the item in a hand: the server uses it too, and the hand holds what the use returns. */
    public void onPlayerInteractItem(class_2886 packet) {
        class_1799 stack = field_14140.method_5998(packet.hand());
        if (!stack.method_7960() && stack.getItem() != null) {
            field_14140.setStackInHand(packet.hand(), stack.getItem().method_7836(field_14140.method_37908(), field_14140, packet.hand()).getValue());
        }
    }

    /** The client used a hand on a block: the server uses the held item on it too. */
    public void onPlayerInteractBlock(class_2885 packet) {
        class_1799 stack = field_14140.method_5998(packet.hand());
        if (!stack.method_7960() && stack.getItem() != null) {
            stack.getItem().method_7884(new class_1838(field_14140.method_37908(), field_14140, packet.hand(), stack, packet.pos()));
        }
    }

    public double updatedRiddenX() { return updatedRiddenX; }
    public double updatedRiddenY() { return updatedRiddenY; }
    public double updatedRiddenZ() { return updatedRiddenZ; }
}
