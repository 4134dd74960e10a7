/*
 * Client-side camera director: it picks a racer to follow, keeps that racer's last reported
 * position, chooses the nearest track camera to it, and places and aims the local player there.
 * onToTrackPacket feeds positionToTrack. onTick selects the player and the camera and moves the
 * player. onFrame smooths the target position and turns the view, but does no aiming until onTick
 * has set trackCamera.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1294;
import net.minecraft.class_2183;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.network.ToTrackPayload;

@Environment(EnvType.CLIENT)
public class TrackCameraSystem {
    /**
     * While true, every tick re-targets whoever comes first in BbRacingScoreboard's stream.
     */
    public static boolean trackFirst = true;
    public static UUID playerToTrack = null;
    public static Vector3f positionToTrack = null;
    public static Vector3f smoothedPositionToTrack = null;

    public static TrackCamera trackCamera;

    public static void onToTrackPacket(ToTrackPayload payload)
    {
        // UUID.fromString throws on a malformed string. Packets for any player other than
        // playerToTrack are dropped, and all packets are dropped while it is null.
        UUID payloadUuid = UUID.fromString(payload.playerUuid());
        if(playerToTrack == null || !playerToTrack.equals(payloadUuid)) {
            return;
        }

        positionToTrack = payload.position();
    }

    /**
     * An empty scoreboard stream clears playerToTrack, which makes onToTrackPacket ignore every
     * packet; positionToTrack itself is kept.
     */
    public static void updatePlayerToTrackToFirst(){
        Stream<LatestCheckpointForPlayer> scoreboard = BbRacingScoreboard.getLatestCheckpointForPlayerStream();
        Optional<LatestCheckpointForPlayer> first = scoreboard.findFirst();
        if(first.isEmpty())
        {
            playerToTrack = null;
            return;
        }
        playerToTrack = first.get().uuid;
    }

    public static TrackCamera getTrackCamera(){
        if(positionToTrack == null){
            return null;
        }

        // Find the camera closest to the tracked position, favouring cameras with a fixed view
        TrackCamera toRet = null;
        double closestDistance = Double.MAX_VALUE;
        for(TrackCamera trackCamera : BodkinBoatsClient.TRACK_CAMERAS) {
            // Cameras flagged by getMediaRoom are never candidates, so null comes back when the
            // list holds only those.
            if(trackCamera.getMediaRoom())
            {
                continue;
            }

            class_243 camPos = trackCamera.pos.method_46558();
            double distance = camPos.method_1028(positionToTrack.x, positionToTrack.y, positionToTrack.z);

            boolean fixed = trackCamera.fixedPitch() && trackCamera.fixedYaw();

            // The test compares against the best distance found so far, so the result depends on
            // list order. A fixed camera must beat 0.43 times that value: with a free camera at
            // 100 already chosen, a fixed one at 50 loses and one at 40 wins. The first camera
            // checked still wins against Double.MAX_VALUE.
            if((fixed && distance < closestDistance*0.43F) || (!fixed && distance < closestDistance)) {
                closestDistance = distance;
                toRet = trackCamera;
            }
        }
        return toRet;
    }

    public static void onTick(){
        class_310 client = class_310.method_1551();

        // Nothing happens unless a local player exists, method_6059(class_1294.field_5910) is true
        // for it, and at least one camera exists.
        if(client.field_1724 == null || !client.field_1724.method_6059(class_1294.field_5910) || BodkinBoatsClient.TRACK_CAMERAS == null || BodkinBoatsClient.TRACK_CAMERAS.isEmpty()){
            return;
        }

        if(trackFirst)
        {
            updatePlayerToTrackToFirst();
        }

        if(positionToTrack == null){
            return;
        }

        // Seeds the smoothed position from the first usable target so that onFrame has a starting
        // point.
        if(smoothedPositionToTrack == null){
            smoothedPositionToTrack = positionToTrack;
        }

        trackCamera = getTrackCamera();

        if(trackCamera == null)
        {
            return;
        }

        // The player is moved to the chosen camera's block coordinates on every tick, so the
        // result of getTrackCamera decides where the view sits.
        client.field_1724.method_23327(trackCamera.pos.method_10263(), trackCamera.pos.method_10264(), trackCamera.pos.method_10260());

        if(trackCamera.fixedFov()) {
            // A fixed field of view is raised to at least 30, so 20 becomes 30; cameras without a
            // fixed value get 90.
            client.field_1690.method_41808().method_41748(Math.max(30, trackCamera.getFov()));
        }
        else {
            client.field_1690.method_41808().method_41748(90);
        }
    }

    public static void onFrame() {
        if(positionToTrack == null){
            return;
        }

        // On the first frame after a target exists, the smoothed value jumps straight to it, and
        // that frame does no lerp or aiming.
        if(smoothedPositionToTrack == null){
            smoothedPositionToTrack = positionToTrack;
            return;
        }

        // Each frame moves the smoothed point 20% of the remaining gap: an x of 0 with a target of
        // 10 goes to 2, then 3.6, then 4.88. How fast it catches up therefore depends on the frame
        // rate.
        float lerpAmt = 0.2f;
        smoothedPositionToTrack = new Vector3f(
                class_3532.method_16439(lerpAmt, smoothedPositionToTrack.x(), positionToTrack.x()),
                class_3532.method_16439(lerpAmt, smoothedPositionToTrack.y(), positionToTrack.y()),
                class_3532.method_16439(lerpAmt, smoothedPositionToTrack.z(), positionToTrack.z())
        );

        class_310 client = class_310.method_1551();

        // The smoothing above runs even when these checks fail, so the smoothed point keeps
        // following the target while the view is not being controlled.
        if(client.field_1724 == null || !client.field_1724.method_6059(class_1294.field_5910) || BodkinBoatsClient.TRACK_CAMERAS == null || BodkinBoatsClient.TRACK_CAMERAS.isEmpty() || trackCamera == null){
            return;
        }

        // A fixed yaw and pitch are applied only while BodkinBoatsClient.RACE_STATE is 0. In any
        // other state, or for a free camera, the player looks at the smoothed position.
        if(trackCamera.fixedPitch() && trackCamera.fixedYaw() && BodkinBoatsClient.RACE_STATE == 0) {
            client.field_1724.method_36457(trackCamera.getPitch());
            client.field_1724.method_36456(trackCamera.getYaw());
        }
        else {
            client.field_1724.method_5702(class_2183.class_2184.field_9853, new class_243(smoothedPositionToTrack.x, smoothedPositionToTrack.y, smoothedPositionToTrack.z));
        }
    }
}
