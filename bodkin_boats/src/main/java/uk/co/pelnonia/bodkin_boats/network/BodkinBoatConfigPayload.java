/*
 * Carries three tuning floats as a raw byte array. dataToBytes packs them, the codec ships the
 * array unchanged, and on the client onClientReceive passes it to applyBytes. applyBytes
 * overwrites the static MOVE_DIV, CATCH_UP_VEL_MUL and CATCH_UP_ROT_VEL_MUL fields of
 * BodkinBoatPayload. Packing and unpacking depend on the same fixed order of the three values.
 */
package uk.co.pelnonia.bodkin_boats.network;

import java.nio.ByteBuffer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record BodkinBoatConfigPayload(byte[] bytes) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "bodkin_boat_config_packet");
    public static final class_8710.class_9154<BodkinBoatConfigPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);
    public static final class_9139<class_9129, BodkinBoatConfigPayload> CODEC = class_9139.method_56434(
            class_9135.field_48987, BodkinBoatConfigPayload::bytes,
            BodkinBoatConfigPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }


    /**
     * Three 4-byte big-endian floats fill the 12-byte buffer exactly, so (2f, 0.5f, 1f) lands in
     * bytes 0-3, 4-7 and 8-11 respectively.
     */
    public static byte[] dataToBytes(float moveDiv, float catchUpVelMul, float catchUpRotVelMul) {

        ByteBuffer bb = ByteBuffer.wrap(new byte[12]);

        bb.putFloat(moveDiv);
        bb.putFloat(catchUpVelMul);
        bb.putFloat(catchUpRotVelMul);

        return bb.array();

    }

    /**
     * Reads in the order dataToBytes wrote. Bytes beyond the twelfth are ignored, and an array
     * shorter than 12 throws BufferUnderflowException after any earlier fields have already been
     * assigned.
     */
    public static void applyBytes(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

        BodkinBoatPayload.MOVE_DIV = byteBuffer.getFloat();
        BodkinBoatPayload.CATCH_UP_VEL_MUL = byteBuffer.getFloat();
        BodkinBoatPayload.CATCH_UP_ROT_VEL_MUL = byteBuffer.getFloat();
    }

    public static void onClientReceive(BodkinBoatConfigPayload payload, ClientPlayNetworking.Context context) {
        applyBytes(payload.bytes());
    }
}
