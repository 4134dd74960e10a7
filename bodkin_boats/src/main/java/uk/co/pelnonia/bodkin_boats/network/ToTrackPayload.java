/*
 * Carries a player's UUID as a string and a Vector3f position, with the id and codec that send
 * them.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record ToTrackPayload(String playerUuid, Vector3f position) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "to_track_packet");
    public static final class_8710.class_9154<ToTrackPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);
    /**
     * method_56435 takes two codec-and-accessor pairs and then the constructor; the UUID stays a
     * string on the wire, so any conversion to a UUID happens outside this codec.
     */
    public static final class_9139<class_9129, ToTrackPayload> CODEC = class_9139.method_56435(
            class_9135.field_48554, ToTrackPayload::playerUuid,
            class_9135.field_48558, ToTrackPayload::position,
            ToTrackPayload::new
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}
