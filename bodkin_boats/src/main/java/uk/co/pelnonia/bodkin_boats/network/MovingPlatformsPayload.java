/*
 * Ships a list of MovingPlatform objects as one byte array under "moving_platforms_packet".
 * toBytes flattens the list into a big-endian ByteBuffer, and fromBytes builds new MovingPlatform
 * and MovingPlatformPhase objects by reading the fields back in the same order. The layout is a
 * platform count, then for each platform a phase count, each phase's three doubles, float yaw and
 * int time, a length-prefixed block id, and three size floats.
 */
package uk.co.pelnonia.bodkin_boats.network;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.track.MovingPlatform;
import uk.co.pelnonia.bodkin_boats.track.MovingPlatformPhase;

public record MovingPlatformsPayload(byte[] movingPlatformsBytes) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "moving_platforms_packet");
    public static final class_8710.class_9154<MovingPlatformsPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);
    public static final class_9139<class_9129, MovingPlatformsPayload> CODEC = class_9139.method_56434(
            class_9135.field_48987, MovingPlatformsPayload::movingPlatformsBytes,
            MovingPlatformsPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }


    public static byte[] toBytes(List<MovingPlatform> movingPlatformList) {
        // Four bytes for the leading platform count.
        int size = 4;
        for(MovingPlatform platform : movingPlatformList) {
            size += 4;
            // Each phase is budgeted 4 * 8 = 32 bytes, which is exactly three doubles (24 bytes)
            // plus one float and one int (8 bytes).
            size += platform.phases.size() * 4 * 8;
            // A 4-byte length prefix plus the block id's bytes, then 12 bytes for the sizes. For
            // example, one platform with 2 phases and a 5-byte block id needs 4 + 4 + 64 + 9 + 12
            // = 93 bytes.
            size += 4 + platform.getBlockId().getBytes().length;
            size += 3 * 4;
        }

        // allocate gives a buffer backed by an array of exactly size bytes, so array() returns the
        // whole packet with no spare room when the sizing loop matches the writes below.
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.putInt(movingPlatformList.size());
        for(MovingPlatform platform : movingPlatformList) {
            buffer.putInt(platform.phases.size());
            for(MovingPlatformPhase phase : platform.phases) {
                // The three position doubles are written in this field order, and fromBytes reads
                // them back in the same order.
                buffer.putDouble(phase.getPos().field_1352);
                buffer.putDouble(phase.getPos().field_1351);
                buffer.putDouble(phase.getPos().field_1350);
                buffer.putFloat(phase.getYaw());
                buffer.putInt(phase.getTime());
            }
            // Uses the same charset-less getBytes as the sizing loop, so the length written
            // matches the length that was budgeted.
            byte[] blockIdBytes = platform.getBlockId().getBytes();
            buffer.putInt(blockIdBytes.length);
            buffer.put(blockIdBytes);
            buffer.putFloat(platform.getSizeX());
            buffer.putFloat(platform.getSizeY());
            buffer.putFloat(platform.getSizeZ());
        }
        return buffer.array();
    }

    /**
     * Reads the counts exactly as stored. A zero or negative platformCount yields an empty list,
     * and a truncated array throws BufferUnderflowException.
     */
    public static List<MovingPlatform> fromBytes(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int platformCount = buffer.getInt();

        List<MovingPlatform> movingPlatformList = new ArrayList<>();
        for(int i = 0; i < platformCount; i++) {
            int phaseCount = buffer.getInt();
            List<MovingPlatformPhase> phases = new ArrayList<>();
            for(int j = 0; j < phaseCount; j++) {
                double x = buffer.getDouble();
                double y = buffer.getDouble();
                double z = buffer.getDouble();
                float yaw = buffer.getFloat();
                int time = buffer.getInt();
                phases.add(new MovingPlatformPhase(new class_243(x, y, z), yaw, time));
            }
            int blockIdLength = buffer.getInt();
            byte[] blockIdBytes = new byte[blockIdLength];
            buffer.get(blockIdBytes);
            // Decodes with the platform default charset, matching the charset-less getBytes used
            // in toBytes.
            String blockId = new String(blockIdBytes);
            float sizeX = buffer.getFloat();
            float sizeY = buffer.getFloat();
            float sizeZ = buffer.getFloat();
            movingPlatformList.add(new MovingPlatform(
                    phases,
                    blockId,
                    sizeX,
                    sizeY,
                    sizeZ
            ));
        }
        return movingPlatformList;
    }
}
