/*
 * Carries a lap number, a checkpoint number and a long timestamp, with the id and codec that send
 * them.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record CheckpointReachedPayload(int lap, int checkpoint, long timestamp) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "checkpoint_reached_packet");
    public static final class_8710.class_9154<CheckpointReachedPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);
    /**
     * Values are written as lap, checkpoint, then timestamp, and handed back to the constructor in
     * that order.
     */
    public static final class_9139<class_9129, CheckpointReachedPayload> CODEC = class_9139.method_56436(
            class_9135.field_49675, CheckpointReachedPayload::lap,
            class_9135.field_49675, CheckpointReachedPayload::checkpoint,
            class_9135.field_48551, CheckpointReachedPayload::timestamp,
            CheckpointReachedPayload::new
    );

    /**
     * Returns the shared PACKET_ID, so every instance reports the same id whatever its field
     * values.
     */
    @Override
    public class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}
