/*
 * Carries one boat's state between client and server and applies it on arrival. getBbPacket
 * snapshots a boat's position, velocity, yaw, yaw velocity, inputs, horn flag and BRS value,
 * stamped with NtpTimeSync time. The server handler applies the payload to the sender's own boat
 * and relays it to the other players. The client handler records it, then applies it to the
 * matching boat. Both sides share updateBoatFromPacket, which extrapolates by the packet's age and
 * nudges velocity and yaw velocity toward the sender's state instead of snapping. That method also
 * writes horn and BRS state into the shared HornHandler and BrsHandler maps.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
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
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;
import uk.co.pelnonia.bodkin_boats.track.HornHandler;

/**
 * The vectors pack mixed values: yawAndYawVel holds yaw, yaw velocity and BRS state in x, y and z.
 * input holds steering (-1, 0 or 1) in x, horn (0 or 1) in y and forward/back (-1, 0 or 1) in z.
 */
public record BodkinBoatPayload(int boatId, Vector3f velocity, Vector3f yawAndYawVel, Vector3f input, long time, Vector3f pos) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "bodkin_boat_packet");
    public static final class_8710.class_9154<BodkinBoatPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);

    /**
     * updateBoatFromPacket divides the packet age by this to scale velocity into a displacement,
     * so an age of 50 gives a factor of 0.5.
     */
    public static float MOVE_DIV = 100f;
    /**
     * Fraction of the position gap added to velocity on each update, so a 2-block gap adds 0.2 to
     * that axis.
     */
    public static float CATCH_UP_VEL_MUL = 0.1f;
    public static float CATCH_UP_ROT_VEL_MUL = 0.1f;

    /**
     * Codec fields must stay in record component order: int, three vectors, long, vector.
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
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }

    public static BodkinBoatPayload getBbPacket(class_1690 boat, BoatEntityAccess boatEntityAccess, boolean pressingHorn, float brsState) {

        class_243 pos = boat.method_19538();
        class_243 vel = boat.method_18798();

        // Forward takes precedence when both forward and back are held.
        float pressingForwardBack = 0f;
        if(boatEntityAccess.getPressingForward()) {
            pressingForwardBack = 1f;
        } else if(boatEntityAccess.getPressingBack()) {
            pressingForwardBack = -1f;
        }

        // Holding left and right together sums to 0, which reads as no steering.
        BodkinBoatPayload payload = new BodkinBoatPayload(
                boat.method_5628(),
                new Vector3f((float)vel.method_10216(), (float)vel.method_10214(), (float)vel.method_10215()),
                new Vector3f(
                    boat.method_36454(),
                    ((BoatEntityAccess)boat).getYawVelocity(),
                    brsState
                ),
                new Vector3f(
                        (boatEntityAccess.getPressingLeft() ? -1 : 0)
                                + (boatEntityAccess.getPressingRight() ? 1 : 0),
                        pressingHorn ? 1f : 0f,
                        pressingForwardBack
                ),
                NtpTimeSync.getTrueTime(),
                new Vector3f((float) pos.method_10216(), (float) pos.method_10214(), (float) pos.method_10215())
        );

        return payload;
    }

    public static void onServerReceive(BodkinBoatPayload payload, ServerPlayNetworking.Context context) {
        // The work is passed to execute, so it runs as a task on the server.
        context.server().execute(() -> {
            class_1297 vehicle = context.player().method_5854();
            if(vehicle instanceof class_1690 boatEntity) {
                long now = NtpTimeSync.getTrueTime();
                long dif = now - payload.time();

                // A packet whose boatId differs from the sender's current vehicle is neither
                // applied nor relayed.
                if(vehicle.method_5628() == payload.boatId) {
                    updateBoatFromPacket(payload, boatEntity, dif);

                    for (class_3222 serverPlayerEntity : context.server().method_3760().method_14571()) {
                        // Don't send the packet back to the player who sent it
                        if (!serverPlayerEntity.equals(context.player())) {
                            ServerPlayNetworking.send(serverPlayerEntity,
                                    payload
                            );

                            // Players with the spectator-camera effect also get the sender's UUID
                            // and position as a ToTrackPayload.
                            if(serverPlayerEntity.method_6059(BodkinBoats.SPECTATOR_CAM_EFFECT)) {
                                ServerPlayNetworking.send(serverPlayerEntity,
                                        new ToTrackPayload(
                                                context.player().method_5667().toString(),
                                                payload.pos
                                        )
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
            long now = NtpTimeSync.getTrueTime();
            long dif = now - payload.time();

            // Stored before the entity lookup, so the latest payload is kept even when the boat is
            // not loaded here.
            BodkinBoatsClient.LATEST_BODKIN_BOAT_PAYLOAD.put(
                    payload.boatId(),
                    new BodkinBoatPayloadAndDif(payload, dif)
            );

            class_1297 entity = context.player().method_37908().method_8469(payload.boatId());

            if(entity == null) {
                return;
            }

            if (entity instanceof class_1690 boatEntity) {
                // When method_5787 is true the payload stays stored but is not applied to the
                // boat.
                if(boatEntity.method_5787()){
                    return;
                }

                updateBoatFromPacket(payload, boatEntity, dif);

                if (BodkinBoatsClient.RACE_STATE == 10) {
                    BodkinBoatsClient.updateSlitherPositions(
                            context.player().method_37908().method_8428(),
                            boatEntity,
                            entity.method_19538()
                    );
                }

            }
        });
    }

    public static void updateBoatFromPacket(BodkinBoatPayload payload, class_1690 boatEntity, long dif) {

        // An age below 0 or above 10000 is treated as 0, so the packet is used without
        // extrapolation.
        if(dif < 0 || dif > 10000) {
            dif = 0L;
        }

        // Squared distance above 100 means more than 10 blocks apart, so the boat is placed
        // directly at the packet position.
        if(boatEntity.method_19538().method_1025(new class_243(payload.pos().x, payload.pos().y, payload.pos().z)) > 100.0) {
            boatEntity.method_23327(payload.pos().x(), payload.pos().y(), payload.pos().z());
        }

        // With x velocity 0.4 and age 50, move.x is 0.4 × 0.5 = 0.2.
        class_243 move = (new class_243(payload.velocity().x(), payload.velocity().y(), payload.velocity().z()))
                .method_1021(dif / MOVE_DIV);
        // Only x and z are extrapolated; y stays at the packet's height.
        class_243 targetPos = new class_243(
                payload.pos().x() + move.field_1352,
                payload.pos().y(),
                payload.pos().z() + move.field_1350
        );
        // A boat at x 10 with target x 12 and packet velocity 0.4 gets 0.4 + 2 × 0.1 = 0.6.
        boatEntity.method_18799(new class_243(
                payload.velocity().x() + (targetPos.field_1352 - boatEntity.method_23317()) * CATCH_UP_VEL_MUL,
                payload.velocity().y() + (targetPos.field_1351 - boatEntity.method_23318()) * CATCH_UP_VEL_MUL,
                payload.velocity().z() + (targetPos.field_1350 - boatEntity.method_23321()) * CATCH_UP_VEL_MUL
        ));
        // Yaw is set directly only when it differs by more than 360 degrees; smaller gaps are
        // closed through yaw velocity.
        if(Math.abs(boatEntity.method_36454() - payload.yawAndYawVel().x) > 360f)
        {
            boatEntity.method_36456(payload.yawAndYawVel().x);
        }
        ((BoatEntityAccess)boatEntity).setYawVelocity(
                payload.yawAndYawVel().y + (payload.yawAndYawVel().x - boatEntity.method_36454()) * CATCH_UP_ROT_VEL_MUL
        );
        ((BoatEntityAccess)boatEntity).setPressingForward(payload.input().z > 0.5f);
        ((BoatEntityAccess)boatEntity).setPressingBack(payload.input().z < -0.5f);

        ((BoatEntityAccess)boatEntity).setPressingLeft(payload.input().x < -0.5f);
        ((BoatEntityAccess)boatEntity).setPressingRight(payload.input().x > 0.5f);

        // Thresholds of 0.5 turn the packed 0, 1 and -1 floats back into booleans.
        HornHandler.setHonk(payload.boatId(), payload.input.y > 0.5f);
        BrsHandler.BRS_PER_BOAT_ID.put(payload.boatId(), payload.yawAndYawVel.z);
    }
}
