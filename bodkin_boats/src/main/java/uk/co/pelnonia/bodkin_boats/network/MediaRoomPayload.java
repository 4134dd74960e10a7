/*
 * Payload carrying a class_2338 pos, a Vector3f screenPos, and float screenScale and screenRot
 * values under the id "media_room_packet".
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record MediaRoomPayload(
    class_2338 pos,
    Vector3f screenPos,
    float screenScale,
    float screenRot
) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "media_room_packet");
    public static final class_8710.class_9154<MediaRoomPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);
    /**
     * pos uses the codec held on class_2338 itself, screenPos uses class_9135.field_48558, and
     * both floats share field_48552. Encoding walks these pairs from top to bottom, and decoding
     * rebuilds the record from values in the same order.
     */
    public static final class_9139<class_9129, MediaRoomPayload> CODEC = class_9139.method_56905(
            class_2338.field_48404, MediaRoomPayload::pos,
            class_9135.field_48558, MediaRoomPayload::screenPos,
            class_9135.field_48552, MediaRoomPayload::screenScale,
            class_9135.field_48552, MediaRoomPayload::screenRot,

            MediaRoomPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}
