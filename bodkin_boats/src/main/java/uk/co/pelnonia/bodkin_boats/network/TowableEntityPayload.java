/*
 * Syncs a towable entity's position, velocity and yaw between players in the same way boats are
 * synced. getPacket snapshots the entity with an NtpTimeSync timestamp. The server applies a
 * payload only when the entity's method_60952 is the sending player, then relays it to all other
 * players, and clients apply it unless method_5787 is true for their copy. updateTowableFromPacket
 * reuses BodkinBoatPayload's MOVE_DIV and CATCH_UP_VEL_MUL, so tuning those changes both. Unlike
 * the boat path it keeps no latency estimate, snaps only beyond 10 blocks and sets yaw directly.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.entities.towable.TowableEntity;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;

/**
 * Position and velocity are floats narrowed from the entity's doubles, and yaw is sent alone with
 * no rotation velocity.
 */
public record TowableEntityPayload(
        int entityId,
        Vector3f position,
        Vector3f velocity,
        float yaw,
        long time
) implements class_8710 {
    public final static class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "towable_entity_packet");
    public static final class_8710.class_9154<TowableEntityPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);

    /**
     * method_56906 takes five field codecs in order, and that order must match the record's
     * components for decoding to line up.
     */
    public static final class_9139<class_9129, TowableEntityPayload> CODEC = class_9139.method_56906(
            class_9135.field_49675, TowableEntityPayload::entityId,
            class_9135.field_48558, TowableEntityPayload::position,
            class_9135.field_48558, TowableEntityPayload::velocity,
            class_9135.field_48552, TowableEntityPayload::yaw,
            class_9135.field_48551, TowableEntityPayload::time,
            TowableEntityPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }

    /**
     * Position comes from the three coordinate getters and velocity from its fields, both narrowed
     * to float.
     */
    public static TowableEntityPayload getPacket(TowableEntity towableEntity) {
        class_243 vel = towableEntity.method_18798();

        TowableEntityPayload payload = new TowableEntityPayload(
                towableEntity.method_5628(),
                new Vector3f((float) towableEntity.method_23317(), (float) towableEntity.method_23318(), (float) towableEntity.method_23321()),
                new Vector3f((float) vel.field_1352, (float) vel.field_1351, (float) vel.field_1350),
                towableEntity.method_36454(),
                NtpTimeSync.getTrueTime()
        );

        return payload;
    }

    public static void onServerReceive(TowableEntityPayload payload, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            // The entity is looked up by id in the sender's world, and the check below limits
            // updates to an entity whose method_60952 is the sender.
            class_1297 entity = context.player().method_37908().method_8469(payload.entityId);

            if (entity instanceof TowableEntity towableEntity && towableEntity.method_60952() == context.player()) {
                long now = NtpTimeSync.getTrueTime();
                // The age compares raw NtpTimeSync times on both ends and is not smoothed.
                long dif = now - payload.time();

                updateTowableFromPacket(payload, towableEntity, dif);

                if (entity.method_5628() == payload.entityId) {
                    MinecraftServer server = context.server();
                    class_3324 playerManager = server.method_3760();

                    // Send to other players but sender
                    for (class_3222 serverPlayerEntity : playerManager.method_14571()) {
                        // Every player except the sender receives the payload unchanged.
                        if (!serverPlayerEntity.equals(context.player())) {
                            ServerPlayNetworking.send(serverPlayerEntity, payload);
                        }
                    }
                }
            }
        });
    }

    public static void onClientReceive(TowableEntityPayload payload, ClientPlayNetworking.Context context) {
        context.client().execute(() -> {
            // Design to use client side position for towableEntity

            long now = NtpTimeSync.getTrueTime();
            // No per-entity latency estimate is kept here, so jitter in the age feeds straight
            // into the projection.
            long dif = now - payload.time();

            class_1297 entity = context.player().method_37908().method_8469(payload.entityId);
            if (entity == null) {
                return;
            }

            if (entity instanceof TowableEntity towableEntity) {
                // Copies for which method_5787 is true keep their local state.
                if (towableEntity.method_5787()) {
                    return;
                }

                updateTowableFromPacket(payload, towableEntity, dif);
            }
        });
    }

    public static void updateTowableFromPacket(TowableEntityPayload payload, TowableEntity towableEntity, long dif) {
        // Ignore implausible latencies (negative or over 10 seconds)
        if (dif < 0 || dif > 10 * 1000) {
            dif = 0;
        }

        // Same projection as for boats: x and z move by velocity * dif / MOVE_DIV and the height
        // stays at the packet's y.
        class_243 move = new class_243(payload.velocity().x(), payload.velocity().y(), payload.velocity().z()).method_1021(dif / BodkinBoatPayload.MOVE_DIV);
        class_243 targetPos = new class_243(
                payload.position().x() + move.field_1352,
                payload.position().y(),
                payload.position().z() + move.field_1350
        );

        // Snaps only beyond 10 blocks (squared 100), a wider band than the 3 blocks used for
        // boats, so larger errors are corrected through velocity alone.
        if (towableEntity.method_19538().method_1025(targetPos) > 10 * 10) {
            towableEntity.method_23327(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350);
        }

        // Example: 5 blocks off on z with packet velocity 0 gives 5 * 0.1 = 0.5 on z, using the
        // boat's CATCH_UP_VEL_MUL.
        towableEntity.method_18799(new class_243(
                payload.velocity.x + (targetPos.field_1352 - towableEntity.method_23317()) * BodkinBoatPayload.CATCH_UP_VEL_MUL,
                payload.velocity.y + (targetPos.field_1351 - towableEntity.method_23318()) * BodkinBoatPayload.CATCH_UP_VEL_MUL,
                payload.velocity.z + (targetPos.field_1350 - towableEntity.method_23321()) * BodkinBoatPayload.CATCH_UP_VEL_MUL
        ));

        // Yaw is set straight from the packet on every apply, with no catch-up as for boats.
        towableEntity.method_36456(payload.yaw);
    }
}
