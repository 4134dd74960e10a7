/*
 * Picks, on the client, which racer a track camera should follow, which camera shows them, and how
 * that camera is aimed. onTick reselects playerToTrack through updatePlayerToTrackToFirst while
 * trackFirst is set, turns that uuid into positionToTrack from the class_1690 the entity rides,
 * and then stores getTrackCamera's choice in trackCamera. getPitchAndYaw reads trackCamera and
 * positionToTrack to ease the view toward the target. All state is in static fields shared by
 * these methods and onToTrackPacket, which can also overwrite positionToTrack. Counters that rise
 * once per call drive the cycling between players and between idle cameras.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1472;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.PitchAndYaw;
import uk.co.pelnonia.bodkin_boats.network.ToTrackPayload;

@Environment(EnvType.CLIENT)
public class TrackCameraSystem {
    /**
     * While true, onTick reselects playerToTrack every tick; while false, playerToTrack keeps
     * whatever value it was given.
     */
    public static boolean trackFirst = true;
    public static UUID playerToTrack = null;
    /**
     * Null means there is nothing to follow, so getTrackCamera cycles idle static cameras and
     * getPitchAndYaw returns fixed angles or null.
     */
    public static Vector3f positionToTrack = null;
    public static TrackCamera trackCamera;

    /**
     * Rises on each updatePlayerToTrackToFirst call that finds a world; when it reaches a
     * remainder of 39 mod 40, raceGridPersonCycleCounter advances. That cycle counter is the index
     * into the candidate list, so with 3 candidates the followed index runs 0, 1, 2, 0, changing
     * every 40 calls.
     */
    public static int updatePlayerToTrackToFirstCounter = 0;
    public static int raceGridPersonCycleCounter = 0;

    /**
     * Advanced only in getTrackCamera while positionToTrack is null; the camera index rises once
     * the counter passes 80, which is every 81 calls.
     */
    public static int updateStaticCameraToLookThoughOnIdleCounter = 0;
    public static int staticCameraToLookThoughOnIdle = 0;

    /**
     * Advanced in onTick, so staticCameraToLookThoughForPreview rises once every 25 ticks.
     */
    public static int updateStaticCameraToLookThoughForPreviewCounter = 0;
    public static int staticCameraToLookThoughForPreview = 0;

    /**
     * Takes the payload position only when it belongs to the uuid being followed; payloads for
     * anyone else are dropped. A malformed uuid string makes UUID.fromString throw before any
     * state changes.
     */
    public static void onToTrackPacket(ToTrackPayload payload){
        UUID payloadUuid = UUID.fromString(payload.playerUuid());

        if(playerToTrack != null && playerToTrack.equals(payloadUuid)){
            positionToTrack = payload.position();
        }
    }

    public static void updatePlayerToTrackToFirst(){
        if(class_310.method_1551().field_1687 == null){
            playerToTrack = null;
            return;
        }

        // Incremented before the modulo checks below, so the check here and the one in the
        // scoreboard branch see the same value within one call.
        updatePlayerToTrackToFirstCounter++;

        if(updatePlayerToTrackToFirstCounter % 40 == 39){
            raceGridPersonCycleCounter++;
        }

        // A stream can be consumed only once; the RACE_STATE 0 branch consumes it and then
        // returns, so the toList further down is reached only while the stream is still unused.
        Stream<LatestCheckpointForPlayer> scoreboard = BbRacingScoreboard.getLatestCheckpointForPlayerStream();
        if(BodkinBoatsClient.RACE_STATE == 0) {
            if(class_310.method_1551().field_1687 instanceof class_638 clientWorld) {
                // The scoreboard stream's order decides who counts as first; entries beyond
                // MAX_LAPS and uuids that method_18470 cannot find in the client world are
                // skipped. If none remain, nobody is followed.
                Optional<LatestCheckpointForPlayer> first = scoreboard
                        .filter(x -> x.lap <= BodkinBoatsClient.MAX_LAPS)
                        .filter(x -> clientWorld.method_18470(x.uuid) != null)
                        .findFirst();

                if (first.isEmpty()) {
                    playerToTrack = null;
                } else {
                    playerToTrack = first.get().uuid;
                }

                return;
            }
        }

        // In RACE_STATE 8 the first class_1472 met in the world's entity iteration is followed; if
        // there is none, control falls through to the scoreboard cycling below.
        if(BodkinBoatsClient.RACE_STATE == 8){
            if(class_310.method_1551().field_1687 instanceof class_638 clientWorld){
                for (class_1297 e : clientWorld.method_18112()) {
                    if(e instanceof class_1472 sheepEntity){
                        playerToTrack = e.method_5667();
                        return;
                    }
                }
            }
        }

        List<LatestCheckpointForPlayer> scoreboardList = scoreboard.toList();
        if(!scoreboardList.isEmpty()) {
            // The current target is kept unless it is null, no longer found in the world, or the
            // 40-call cycle point is reached. For example, at counter 79, 79 % 40 is 39, so the
            // view moves to the next scoreboard entry.
            if(playerToTrack == null || class_310.method_1551().field_1687.method_18470(playerToTrack) == null || updatePlayerToTrackToFirstCounter % 40 == 39) {
                // The modulo keeps the ever-growing cycle counter inside the list even after the
                // list shrinks.
                LatestCheckpointForPlayer player = scoreboardList.get(raceGridPersonCycleCounter % scoreboardList.size());
                playerToTrack = player.uuid;
            }
            return;
        }

        // With an empty scoreboard, the candidates are the world's players whose method_5854 is a
        // class_1690, cycled by the same index.
        List<class_742> players = class_310.method_1551().field_1687.method_18456().stream().filter(pl -> pl.method_5854() instanceof class_1690).toList();
        if(players.isEmpty()){
            playerToTrack = null;
            return;
        }

        class_742 player = players.get(raceGridPersonCycleCounter % players.size());
        playerToTrack = player.method_5667();
    }

    public static TrackCamera getTrackCamera(class_310 client){
        if(positionToTrack == null){
            updateStaticCameraToLookThoughOnIdleCounter++;

            if(updateStaticCameraToLookThoughOnIdleCounter > 80){
                updateStaticCameraToLookThoughOnIdleCounter = 0;
                staticCameraToLookThoughOnIdle++;
            }

            // Idle candidates need only a fixed yaw and must not be media-room cameras; the
            // growing index picks one modulo the count, and null is returned when there are none.
            List<TrackCamera> staticCameras = BodkinBoatsClient.TRACK_CAMERAS.stream()
                    .filter(cam -> cam.fixedYaw() && !cam.getMediaRoom())
                    .toList();

            if(staticCameras.isEmpty()){
                return null;
            }

            return staticCameras.get(staticCameraToLookThoughOnIdle % staticCameras.size());
        }


        // Otherwise the camera nearest to positionToTrack wins, excluding media-room cameras. The
        // result stays null if every camera is skipped.
        TrackCamera toRet = null;
        double closestDistance = Double.MAX_VALUE;

        for(TrackCamera trackCamera : BodkinBoatsClient.TRACK_CAMERAS){
            if(trackCamera.getMediaRoom()){
                continue;
            }

            class_243 camPos = trackCamera.pos.method_46558();

            // squared distance, only used for comparison
            double distance = camPos.method_1028(positionToTrack.x, positionToTrack.y, positionToTrack.z);

            boolean fixed = trackCamera.fixedPitch() && trackCamera.fixedYaw();

            if(distance < closestDistance){
                // Before the race (RACE_STATE 0), a camera with both pitch and yaw fixed cannot
                // turn toward the target, so it is only chosen if the target already lies in its
                // frustum; every other camera qualifies on distance alone.
                if(!(BodkinBoatsClient.RACE_STATE == 0 && fixed) || inFrame(client, trackCamera)) {
                    closestDistance = distance;
                    toRet = trackCamera;
                }
            }
        }

        return toRet;
    }

    public static void onTick(){
        class_310 client = class_310.method_1551();

        // Without a local player or any cameras there is nothing to position, so the counters and
        // the target are left untouched.
        if(
            client.field_1724 == null
            || BodkinBoatsClient.TRACK_CAMERAS == null
            || BodkinBoatsClient.TRACK_CAMERAS.isEmpty()
        ) {
            return;
        }

        updateStaticCameraToLookThoughForPreviewCounter++;
        if(updateStaticCameraToLookThoughForPreviewCounter > 24){
            updateStaticCameraToLookThoughForPreviewCounter = 0;
            staticCameraToLookThoughForPreview++;
        }

        if(trackFirst) {
            updatePlayerToTrackToFirst();
        }

        // A class_1657 riding a class_1690 gives the boat position raised by 1. Otherwise a
        // class_1472 with the same uuid riding a class_1690 gives the position shifted by 0.5 on x
        // and z. If neither matches, positionToTrack keeps its previous value, which may come from
        // onToTrackPacket.
        if(playerToTrack != null) {
            if (class_310.method_1551().field_1687 instanceof class_638 clientWorld
                && clientWorld.method_18470(playerToTrack) instanceof class_1657 playerEntity
                && playerEntity.method_5854() instanceof class_1690 boatEntity
            ) {
                class_243 pos = boatEntity.method_30950(0.0F);
                positionToTrack = new Vector3f((float) pos.field_1352, (float) pos.field_1351 + 1, (float) pos.field_1350);
            } else if(class_310.method_1551().field_1687 instanceof class_638 clientWorld){
                for (class_1297 e : clientWorld.method_18112()) {
                    if(e instanceof class_1472 sheepEntity){
                        if(sheepEntity.method_5667().equals(playerToTrack)){
                            if(sheepEntity.method_5854() instanceof class_1690 boatEntity) {
                                class_243 pos = boatEntity.method_30950(0.0F);
                                positionToTrack = new Vector3f((float) pos.field_1352 + 0.5f, (float) pos.field_1351, (float) pos.field_1350 + 0.5f);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            positionToTrack = null;
        }

        trackCamera = getTrackCamera(client);

        if(trackCamera == null){
            return;
        }

        // Only while the local player has SPECTATOR_CAM_EFFECT is the player moved to the camera's
        // block coordinates and the fov option set, with a floor of 30.
        if(client.field_1724.method_6059(BodkinBoats.SPECTATOR_CAM_EFFECT)) {
            client.field_1724.method_23327(trackCamera.pos.method_10263(), trackCamera.pos.method_10264(), trackCamera.pos.method_10260());
            client.field_1690.method_41808().method_41748(Math.max(30, trackCamera.getFov()));
        }
    }

    /**
     * Builds the camera's view rotation from its yaw and pitch in degrees converted to radians
     * (yaw taken from pi and then conjugated), pairs it with a projection using the same fov floor
     * of 30, places the frustum at the camera, and tests a 2-block cube centred on
     * positionToTrack. It needs positionToTrack to be non-null, and getTrackCamera only calls it
     * in that case.
     */
    public static boolean inFrame(class_310 client, TrackCamera trackCamera){
        Quaternionf cameraQuaternionf = new Quaternionf();
        cameraQuaternionf.rotationYXZ(
                3.1415927F - trackCamera.getYaw() * (0.017453292F),
                -trackCamera.getPitch() * (0.017453292F),
                0.0f
        );

        cameraQuaternionf = cameraQuaternionf.conjugate(new Quaternionf());

        Matrix4f cameraRotationMatrix = new Matrix4f().rotation(cameraQuaternionf);
        Matrix4f projectionMatrix = client.field_1773.method_22973(Math.max(30, trackCamera.getFov()));

        class_4604 cameraFrustum = new class_4604(cameraRotationMatrix, projectionMatrix);
        cameraFrustum.method_23088(trackCamera.getX(), trackCamera.getY(), trackCamera.getZ());

        boolean inFrame = cameraFrustum.method_23093(new class_238(
                positionToTrack.x - 1, positionToTrack.y - 1, positionToTrack.z - 1,
                positionToTrack.x + 1, positionToTrack.y + 1, positionToTrack.z + 1
        ));

        return inFrame;
    }

    @Nullable
    public static PitchAndYaw getPitchAndYaw(float tickDelta, double currentPitch, double currentYaw){
        if(
            playerToTrack != null
            && class_310.method_1551().field_1687 instanceof class_638 clientWorld
            && clientWorld.method_18470(playerToTrack) instanceof class_1657 playerEntity
            && playerEntity.method_5854() instanceof class_1690 boatEntity
        ) {
            // Reading the boat with tickDelta instead of 0 gives a position between ticks, which
            // keeps the aim smooth within a frame; it also overwrites the tick-rate value onTick
            // stored.
            class_243 pos = boatEntity.method_30950(tickDelta);
            positionToTrack = new Vector3f((float) pos.field_1352, (float) pos.field_1351 + 1, (float) pos.field_1350);
        }

        // With no target, only a camera fixed on both axes has an answer, which is its own angles;
        // callers get null otherwise.
        if(positionToTrack == null) {
            if(trackCamera != null){
                //if static
                if(
                    trackCamera.fixedYaw()
                    && trackCamera.fixedPitch()
                ){
                    return new PitchAndYaw(
                            trackCamera.getPitch(),
                            trackCamera.getYaw()
                    );
                }
            }

            return null;
        }

        class_310 client = class_310.method_1551();

        if(
            client.field_1724 == null
            || BodkinBoatsClient.TRACK_CAMERAS == null
            || BodkinBoatsClient.TRACK_CAMERAS.isEmpty()
            || trackCamera == null
        ) {
            return null;
        }

        // A camera fixed on both axes holds its set angles before the race, matching the frustum
        // rule in getTrackCamera.
        if(
                trackCamera.fixedPitch()
                && trackCamera.fixedYaw()
                && BodkinBoatsClient.RACE_STATE == 0
        ){
            return new PitchAndYaw(
                    trackCamera.getPitch(),
                    trackCamera.getYaw()
            );
        }

        float lerpAmt = 0.15f;

        PitchAndYaw targetPitchAndYaw = BodkinBoats.getPitchAndYawTo(
                trackCamera.getPos().method_46558(),
                new class_243(
                        positionToTrack.x,
                        positionToTrack.y,
                        positionToTrack.z
                )
        );

        double targetPitch = targetPitchAndYaw.pitch();
        double targetYaw = targetPitchAndYaw.yaw();

        // Wraps the target yaw to within 180 degrees of the current yaw so the blend turns the
        // short way. For example, current 170 and target -170 become 170 and 190, a gap of 20
        // rather than 340.
        while (targetYaw < currentYaw - 180){
            targetYaw += 360;
        }

        while (targetYaw > currentYaw + 180){
            targetYaw -= 360;
        }

        // A gap above 90 degrees on either axis snaps the current angle to the target, so a switch
        // to another camera or target jumps instead of panning slowly.
        if (Math.abs(targetYaw - currentYaw) > 90){
            currentYaw = targetYaw;
        }

        if (Math.abs(targetPitch - currentPitch) > 90){
            currentPitch = targetPitch;
        }

        // Blends each axis from its current angle toward its target by passing lerpAmt to
        // class_3532.method_16436 on every call.
        return new PitchAndYaw(
                (float) class_3532.method_16436(
                        lerpAmt,
                        currentPitch,
                        targetPitch
                ),
                (float) class_3532.method_16436(
                        lerpAmt,
                        currentYaw,
                        targetYaw
                )
        );
    }
}
