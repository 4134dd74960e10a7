/*
 * Carries one boat's state between client and server and applies it on arrival. getBbPacket
 * snapshots an entity into the record, CODEC writes and reads its six fields, and both receive
 * handlers queue their work through execute before touching entities. onServerReceive updates the
 * sender's own vehicle and relays the payload to every other player. onClientReceive updates the
 * named entity unless method_5787() is true for it. Both paths end in updateBoatFromPacket, which
 * nudges velocity and yaw velocity toward the sent state instead of setting the position.
 */
package uk.co.pelnonia.bodkin_boats.network;

import java.time.Instant;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

public record BodkinBoatPayload(int boatId, Vector3f velocity, Vector3f yawAndYawVel, Vector3f input,
                                long time, Vector3f pos) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "bodkin_boat_packet");
    public static final class_8710.class_9154<BodkinBoatPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);
    /**
     * Decoding passes values to BodkinBoatPayload::new in the order listed, so the codec pairs
     * must stay in the same order as the record components or fields would be swapped on the wire.
     */
    public static final class_9139<class_9129, BodkinBoatPayload> CODEC = class_9139.method_58025(
            class_9135.field_49675, BodkinBoatPayload::boatId,
            class_9135.field_48558, BodkinBoatPayload::velocity,
            class_9135.field_48558, BodkinBoatPayload::yawAndYawVel,
            class_9135.field_48558, BodkinBoatPayload::input,
            class_9135.field_48551, BodkinBoatPayload::time,
            class_9135.field_48558, BodkinBoatPayload::pos,
            BodkinBoatPayload::new
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }


    /**
     * yawAndYawVel carries yaw in x and yaw velocity in y, and its z is always 0. Input x is
     * forward minus back, so pressing both sends 0. The time is the sender's wall clock in epoch
     * millis, which the receiver compares against its own.
     */
    public static BodkinBoatPayload getBbPacket(class_1690 thisObject, BoatEntityAccess boatEntityAccess) {
        class_243 pos = thisObject.method_19538();
        class_243 vel = thisObject.method_18798();
        // input: x = forward (+1) / back (-1), z = left (-1) / right (+1)
        BodkinBoatPayload payload = new BodkinBoatPayload(
                thisObject.method_5628(),
                new Vector3f((float) vel.method_10216(), (float) vel.method_10214(), (float) vel.method_10215()),
                new Vector3f(thisObject.method_36454(), ((BoatEntityAccess) thisObject).getYawVelocity(), 0),
                new Vector3f((boatEntityAccess.getPressingForward() ? 1 : 0) + (boatEntityAccess.getPressingBack() ? -1 : 0), 0,
                        (boatEntityAccess.getPressingLeft() ? -1 : 0) + (boatEntityAccess.getPressingRight() ? 1 : 0)
                ),
                Instant.now().toEpochMilli(),
                new Vector3f((float) pos.method_10216(), (float) pos.method_10214(), (float) pos.method_10215())
        );
        return payload;
    }


    public static void onServerReceive(BodkinBoatPayload payload, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            class_1297 vehicle = context.player().method_5854();
            if (vehicle instanceof class_1690 boatEntity) {
                // Only the boat the sender is currently riding is updated and relayed; a payload
                // naming any other id is dropped.
                if (vehicle.method_5628() == payload.boatId) {
                    updateBoatFromPacket(payload, boatEntity);

                    // The relay goes to every player in the list except the sender, with no
                    // distance check.
                    for (class_3222 serverPlayerEntity : context.server().method_3760().method_14571()) {
                        if (!serverPlayerEntity.equals(context.player())) {
                            ServerPlayNetworking.send(serverPlayerEntity, payload);

                            // Players with effect class_1294.field_5910 also get a ToTrackPayload
                            // holding the sender's uuid string and the sent position.
                            if (serverPlayerEntity.method_6059(class_1294.field_5910)) {
                                ServerPlayNetworking.send(
                                        serverPlayerEntity,
                                        new ToTrackPayload(context.player().method_5667().toString(), payload.pos)
                                );
                            }
                        }
                    }
                }
            }
        });
    }

    public static void onClientReceive(BodkinBoatPayload payload, ClientPlayNetworking.Context context) {

        context.client().execute(() -> {
            // The entity is looked up by id in the client world and ignored if it is absent or not
            // a class_1690.
            class_1297 entity = context.player().method_37908().method_8469(payload.boatId());
            if (entity == null) {
                return;
            }

            if (entity instanceof class_1690 boatEntity) {
                // boats simulated locally are not overwritten by remote state
                if (boatEntity.method_5787()) {
                    return;
                }

                updateBoatFromPacket(payload, boatEntity);
            }
        });
    }

    public static void updateBoatFromPacket(BodkinBoatPayload payload, class_1690 boatEntity) {
        long now = Instant.now().toEpochMilli();
        // Transit time is dif milliseconds, clamped at 0 and turned into ticks by dif / 1000 * 20.
        // The entity's current velocity, not the sent one, is scaled by it to extrapolate x and z,
        // and y is not extrapolated. Example: dif 100 gives 2 ticks, so a current x velocity of
        // 0.5 moves the target x by 1.0.
        long dif = now - payload.time();
        if (dif < 0) {
            dif = 0;
        }
        // extrapolate the sent position by the time the packet spent in transit
        class_243 move = boatEntity.method_18798().method_1021(((float) dif / 1000f) * 20f);

        class_243 targetPos = new class_243(payload.pos().x() + move.field_1352, payload.pos().y(), payload.pos().z() + move.field_1350);

        // The new velocity is the sent velocity plus 10% of the gap to the target, so errors close
        // over several updates. Example: sent x velocity 0.5, target x 11 and entity x 10 give
        // 0.6. Yaw velocity is corrected the same way from the yaw gap. Each key is set when its
        // input axis is within 0.1 of ±1, so 0 clears both keys on that axis.
        boatEntity.method_18799(new class_243(
                payload.velocity().x() + (targetPos.field_1352 - boatEntity.method_23317()) * 0.1f,
                payload.velocity().y() + (targetPos.field_1351 - boatEntity.method_23318()) * 0.1f,
                payload.velocity().z() + (targetPos.field_1350 - boatEntity.method_23321()) * 0.1f
        ));

        ((BoatEntityAccess) boatEntity).setYawVelocity(payload.yawAndYawVel().y + (payload.yawAndYawVel().x - boatEntity.method_36454()) * 0.1f);

        ((BoatEntityAccess) boatEntity).setPressingForward(Math.abs(payload.input().x - 1) < 0.1f);
        ((BoatEntityAccess) boatEntity).setPressingBack(Math.abs(payload.input().x + 1) < 0.1f);
        ((BoatEntityAccess) boatEntity).setPressingLeft(Math.abs(payload.input().z + 1) < 0.1f);
        ((BoatEntityAccess) boatEntity).setPressingRight(Math.abs(payload.input().z - 1) < 0.1f);
    }
}
