/*
 * Sends a list of Checkpoint values in one payload, encoding each one with Checkpoint's own
 * PACKET_CODEC.
 */
package uk.co.pelnonia.bodkin_boats.network;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;

public record CheckpointsPayload(List<Checkpoint> checkpoints) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "checkpoints_packet");
    public static final class_8710.class_9154<CheckpointsPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);
    /**
     * Wrapping Checkpoint.PACKET_CODEC with method_56433(class_9135.method_56363()) turns it into
     * a codec for the whole List, so any change to how a Checkpoint is encoded also changes this
     * payload's layout.
     */
    public static final class_9139<class_9129, CheckpointsPayload> CODEC = class_9139.method_56434(
            Checkpoint.PACKET_CODEC.method_56433(class_9135.method_56363()), CheckpointsPayload::checkpoints,
            CheckpointsPayload::new
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}
