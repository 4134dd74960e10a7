/*
 * Sends a list of TrackCamera values in one payload, encoding each one with TrackCamera's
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
import uk.co.pelnonia.bodkin_boats.track.TrackCamera;

public record TrackCamerasPayload(List<TrackCamera> trackCameras) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "track_cameras_packet");
    /**
     * Here class_9154 is written without its class_8710 prefix; the name resolves through the
     * interface this record implements, so it is the same type the other payloads use.
     */
    public static final class_9154<TrackCamerasPayload> PACKET_ID = new class_9154<>(IDENTIFIER);
    public static final class_9139<class_9129, TrackCamerasPayload> CODEC = class_9139.method_56434(
            TrackCamera.PACKET_CODEC.method_56433(class_9135.method_56363()), TrackCamerasPayload::trackCameras,
            TrackCamerasPayload::new
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}
