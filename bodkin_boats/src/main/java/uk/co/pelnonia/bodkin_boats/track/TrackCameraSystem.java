/*
 * Drives a client-side spectator camera that picks a target to follow, works out a world point to
 * aim at, and chooses which track camera views it. onTick is the driver: it picks a target with
 * updatePlayerToTrackToFirst or updatePlayerToTrackToInteresting, sets positionToTrack from the
 * target's boat, then asks getTrackCamera for a camera and may snap the view and field of view to
 * it. getPos and getPitchAndYaw are then read with a tickDelta and return the camera's position
 * and a smoothed angle. All state sits in public static fields, so each method reads and
 * overwrites values that the others left behind. onToTrackPacket feeds positionToTrack from the
 * network when the target isn't loaded locally.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1301;
import net.minecraft.class_1472;
import net.minecraft.class_1634;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.entities.fireball_power_up.FireballPowerUpEntity;
import uk.co.pelnonia.bodkin_boats.misc.PitchAndYaw;
import uk.co.pelnonia.bodkin_boats.network.ToTrackPayload;

/**
 * Only runs on the client and keeps no per-instance state; every member is static and shared
 * across calls.
 */
@Environment(EnvType.CLIENT)
public class TrackCameraSystem {
    /**
     * When true, onTick follows the leader or cycles the grid; this takes priority over
     * trackInteresting, which is only consulted when this is false.
     */
    public static boolean trackFirst = false;
    public static boolean trackInteresting = true;
    /**
     * UUID of the entity being followed, a player or, in race state 8, a sheep; null means nothing
     * is followed, and getTrackCamera then idles through static cameras.
     */
    public static UUID playerToTrack = null;
    /**
     * World point the cameras aim at: the followed boat's position raised by 1, a sheep's boat
     * offset by 0.5 on x and z, or a position taken from a ToTrackPayload.
     */
    public static Vector3f positionToTrack = null;
    /**
     * Camera picked by the last onTick; getPos and getPitchAndYaw read it, and getTrackCamera
     * returns it unchanged during the switch cooldown.
     */
    public static TrackCamera trackCamera;
    /**
     * Call counter for updatePlayerToTrackToFirst; whenever it reaches 39 modulo 40, the grid
     * index advances and the scoreboard target is re-picked.
     */
    public static int updatePlayerToTrackToFirstCounter = 0;
    /**
     * Index into the scoreboard or boat-rider list, always used modulo that list's size, so it may
     * grow without bound.
     */
    public static int raceGridPersonCycleCounter = 0;
    /**
     * Counts idle calls of getTrackCamera; past 80 it resets and staticCameraToLookThoughOnIdle
     * advances, so the idle camera changes every 81 calls.
     */
    public static int updateStaticCameraToLookThoughOnIdleCounter = 0;
    public static int staticCameraToLookThoughOnIdle = 0;
    /**
     * Advanced by onTick: once the counter passes 24 it resets, so
     * staticCameraToLookThoughForPreview goes up by one every 25 ticks.
     */
    public static int updateStaticCameraToLookThoughForPreviewCounter = 0;
    public static int staticCameraToLookThoughForPreview = 0;
    /**
     * Gate for updatePlayerToTrackToInteresting, which rescans only once this passes 40, i.e.
     * every 41 calls.
     */
    public static int updatePlayerToTrackToInterestingCounter = 0;
    /**
     * Counts up to 20 before getTrackCamera may pick a new camera; a negative value set after an
     * attached shot lengthens the hold, e.g. -30 gives 50 calls and -60 gives 80.
     */
    public static int changeTrackCameraCooldown = 0;

    /**
     * Updates positionToTrack from a server payload, but only for the UUID already being followed;
     * payloads for anyone else are ignored.
     */
    public static void onToTrackPacket(ToTrackPayload payload, class_638 clientWorld){
        // UUID.fromString throws IllegalArgumentException on a malformed string, so a bad payload
        // aborts here before any state changes.
        UUID payloadUuid = UUID.fromString(payload.playerUuid());
        // only use the packet position when the tracked player isn't loaded locally
        if(playerToTrack != null && playerToTrack.equals(payloadUuid) &&
                (clientWorld == null || clientWorld.method_18470(playerToTrack) == null)
        ){
            // onTick keeps this value while the player stays unloaded, because its sheep search
            // leaves positionToTrack alone when nothing matches.
            positionToTrack = payload.position();
        }
    }

    /**
     * Picks playerToTrack by falling through ordered cases: the leader in race state 0, the first
     * sheep in race state 8, a rotating scoreboard entry, then a rotating boat rider; it clears
     * the target when no case yields one.
     */
    public static void updatePlayerToTrackToFirst(){
        if(class_310.method_1551().field_1687 == null){
            playerToTrack = null;
            return;
        }

        updatePlayerToTrackToFirstCounter += 1;

        // cycle through grid
        if(updatePlayerToTrackToFirstCounter % 40 == 40 - 1){
            raceGridPersonCycleCounter += 1;
        }

        // A stream can be traversed only once; each path below consumes it at most once, either
        // with findFirst or with toList.
        var scoreboard = BbRacingScoreboard.getLatestCheckpointForPlayerStream();

        if(BodkinBoatsClient.RACE_STATE == 0
                && class_310.method_1551().field_1687 instanceof class_638 clientWorld) {
            // Takes the first scoreboard entry that hasn't gone past MAX_LAPS and whose entity is
            // loaded in the client world, so a finished or far-away racer is skipped in favour of
            // the next one.
            var first = scoreboard
                    .filter(x -> x.lap <= BodkinBoatsClient.MAX_LAPS)
                    .filter(x -> clientWorld.method_18470(x.uuid) != null)
                    .findFirst();
            if(first.isEmpty()){
                playerToTrack = null;
                return;
            }

            playerToTrack = first.get().uuid;

            return;
        }

        // If the world holds no sheep, the loop ends without returning and control falls through
        // to the scoreboard cases below.
        if(BodkinBoatsClient.RACE_STATE == 8
                && class_310.method_1551().field_1687 instanceof class_638 sheepWorld) {
            // look at first sheep
            for(class_1297 e : sheepWorld.method_18112()){
                if(e instanceof class_1472 sheepEntity){
                    playerToTrack = e.method_5667();
                    return;
                }
            }
        }

        var scoreboardList = scoreboard.toList();
        if(!scoreboardList.isEmpty()){
            // The target is kept between switches unless it is missing or unloaded; for example,
            // with raceGridPersonCycleCounter 5 and 3 entries, entry 2 is chosen.
            if (
                    playerToTrack == null ||
                    class_310.method_1551().field_1687.method_18470(playerToTrack) == null || // tracked player is no longer in the world
                    updatePlayerToTrackToFirstCounter % 40 == 40 - 1 // update every 2s and switch
            ) {
                // cycle through players on the scoreboard
                var player = scoreboardList.get(
                        raceGridPersonCycleCounter %
                        scoreboardList.size());
                playerToTrack = player.uuid;
            }
            return;
        }

        // Used only when the scoreboard is empty; it cycles through players riding a boat, using
        // the same counter modulo the list size.
        List<class_742> players = class_310.method_1551().field_1687.method_18456()
                .stream()
                .filter(pl -> pl.method_5854() instanceof class_1690)
                .toList();

        if(players.isEmpty()){
            playerToTrack = null;
            return;
        }

        class_742 player = players.get(raceGridPersonCycleCounter % players.size());
        playerToTrack = player.method_5667();
    }

    /**
     * Every 41st call, gives each boat-riding player a score and follows the highest, falling back
     * to updatePlayerToTrackToFirst when nobody rides a boat.
     */
    public static void updatePlayerToTrackToInteresting(){
        if(class_310.method_1551().field_1687 == null){
            playerToTrack = null;
            // Set high so that the first call after a world loads already exceeds 40 and rescans
            // at once.
            updatePlayerToTrackToInterestingCounter = 999;
            return;
        }

        updatePlayerToTrackToInterestingCounter += 1;

        if(updatePlayerToTrackToInterestingCounter <= 40){
            return;
        }

        updatePlayerToTrackToInterestingCounter = 0;

        // Starts at 0 and is compared with >=, so even a player scoring 0 is chosen, and on a tie
        // the later player in the list wins; for scores 2, 3, 3, the third player is followed.
        int mostInterestingScore = 0;

        List<class_742> players = class_310.method_1551().field_1687.method_18456()
                .stream()
                .filter(pl -> pl.method_5854() instanceof class_1690)
                .toList();

        if(players.isEmpty()){
            updatePlayerToTrackToFirst();
            return;
        }

        for(class_742 player : players){
            class_1690 boat = (class_1690) player.method_5854();
            if(boat == null){
                continue;
            }

            int score = 0;

            // Scoring: +1 for a velocity length above 0.1, +1 for a vertical speed above 0.5, +2
            // if method_60953 holds, +2 for the vexing effect, +1 for boats nearby, +1 for a
            // nearby fireball power-up, +3 for a nearby vex, and +1 for leading.
            if(boat.method_18798().method_1033() > 0.1f){
                score++;
            }

            if(Math.abs(boat.method_18798().field_1351) > 0.5f){
                score++;
            }

            if(boat.method_60953()){
                score+=2;
            }

            if(player.method_6059(BodkinBoats.VEXING_EFFECT)){
                score+=2;
            }

            // The box is the boat's own box grown by 4, so the boat itself can match; more than
            // one match is needed to score.
            List<class_1690> boatEntities = player.method_37908().method_8390(
                    class_1690.class, boat.method_5829().method_1014(4d), class_1301.field_6155);
            if(boatEntities.size() > 1){
                score++;
            }

            List<FireballPowerUpEntity> fireballEntities = player.method_37908().method_8390(
                    FireballPowerUpEntity.class, boat.method_5829().method_1014(8d), class_1301.field_6155);
            if(!fireballEntities.isEmpty()){
                score++;
            }

            List<class_1634> vexEntities = player.method_37908().method_8390(
                    class_1634.class, boat.method_5829().method_1014(8d), class_1301.field_6155);
            if(!vexEntities.isEmpty()){
                score+=3;
            }

            // The leader lookup is the same filter as in updatePlayerToTrackToFirst and is rebuilt
            // for every player in the loop, because each stream can be consumed only once.
            if(BodkinBoatsClient.RACE_STATE == 0
                    && class_310.method_1551().field_1687 instanceof class_638 clientWorld){
                var scoreboard = BbRacingScoreboard
                        .getLatestCheckpointForPlayerStream();
                var first = scoreboard
                        .filter(x -> x.lap <= BodkinBoatsClient.MAX_LAPS)
                        .filter(x -> clientWorld.method_18470(x.uuid) != null)
                        .findFirst();
                if(first.isPresent()) {
                    if (first.get().uuid.equals(player.method_5667())) {
                        score++;
                    }
                }
            }

            if(score >= mostInterestingScore){
                playerToTrack = player.method_5667();
                mostInterestingScore = score;
            }
        }
    }

    /**
     * Chooses the camera for this tick: an idle rotation of static cameras when there is no
     * target, otherwise a random attached shot, the nearest eligible camera with line of sight, a
     * chase camera, or the nearest eligible camera, in that order.
     */
    public static TrackCamera getTrackCamera(class_310 client){
        if(positionToTrack == null) {
            // cycle through static cameras
            updateStaticCameraToLookThoughOnIdleCounter += 1;
            if(updateStaticCameraToLookThoughOnIdleCounter > 80){
                updateStaticCameraToLookThoughOnIdleCounter = 0;
                staticCameraToLookThoughOnIdle++;
            }

            // Only cameras with a fixed yaw that aren't media-room cameras take part in the idle
            // rotation; if there are none, the method returns null and onTick stops for that tick.
            List<TrackCamera> staticCameras = BodkinBoatsClient.TRACK_CAMERAS.stream()
                    .filter(cam -> cam.fixedYaw() && !cam.getMediaRoom()).toList();

            if(staticCameras.isEmpty()){
                return null;
            }

            return staticCameras.get(staticCameraToLookThoughOnIdle % staticCameras.size());
        }

        changeTrackCameraCooldown += 1;
        // During the hold it returns the camera that onTick stored last tick, which onTick then
        // stores again.
        if(changeTrackCameraCooldown < 20){
            return TrackCameraSystem.trackCamera;
        }
        changeTrackCameraCooldown = 0;

        if(playerToTrack != null
                && class_310.method_1551().field_1687 instanceof class_638 clientWorld
                && clientWorld.method_18470(playerToTrack) instanceof class_1657 playerEntity
                && playerEntity.method_5854() instanceof class_1690 boatEntity
        ){
            // Counts boats in a box grown by 20 around a point offset by (-9, 0, 9), rotated by
            // the boat's pitch and yaw; the followed boat can be in the box, so more than one is
            // needed.
            List<class_1690> boatsAheadAndToLeft = boatEntity.method_37908().method_8390(
                    class_1690.class,
                    boatEntity.method_5829().method_997(
                            BodkinBoats.rotateOffset(
                                    new class_243(-9, 0, 9),
                                    boatEntity.method_36455(),
                                    boatEntity.method_36454()
                            )
                    ).method_1014(20d),
                    class_1301.field_6155);
            if(
                    boatsAheadAndToLeft.size() > 1 &&
                    boatEntity.method_59922().method_43057() < 0.10f
            ){
                var newCamera = new TrackCamera(
                        class_2338.field_10980,
                        0,
                        0,
                        60,
                        1
                );
                // Attaching to playerToTrack makes getPos place this camera at the boat's
                // interpolated position plus the offset, rotated with the boat.
                newCamera.cameraFixedTo = playerToTrack;
                newCamera.cameraFixedToOffset = new class_243(-0.8f, 0.7f, -0.5);
                // Each attached shot is a new instance, so onTick's equals check treats it as a
                // camera change.
                changeTrackCameraCooldown = -30;
                return newCamera;
            }

            List<class_1690> boatsAheadAndToRight = boatEntity.method_37908().method_8390(
                    class_1690.class,
                    boatEntity.method_5829().method_997(
                            BodkinBoats.rotateOffset(
                                    new class_243(9, 0, 9),
                                    boatEntity.method_36455(),
                                    boatEntity.method_36454()
                            )
                    ).method_1014(20d),
                    class_1301.field_6155);
            if(
                    boatsAheadAndToRight.size() > 1 &&
                    boatEntity.method_59922().method_43057() < 0.10f
            ){
                var newCamera = new TrackCamera(
                        class_2338.field_10980,
                        0,
                        0,
                        60,
                        1
                );
                newCamera.cameraFixedTo = playerToTrack;
                newCamera.cameraFixedToOffset = new class_243(0.8f, 0.7f, -0.5);
                changeTrackCameraCooldown = -30;
                return newCamera;
            }

            if(
                    boatEntity.method_60953() &&
                    boatEntity.method_59922().method_43057() < 0.20f
            ){
                var newCamera = new TrackCamera(
                        class_2338.field_10980,
                        0,
                        15,
                        60,
                        1
                );
                newCamera.cameraFixedTo = playerToTrack;
                newCamera.cameraFixedToOffset = new class_243(0, 1.2f, -0.1f);
                changeTrackCameraCooldown = -30;
                return newCamera;
            }

            // Both searches use a box 9 behind the boat, grown by 20, to find fireball power-ups
            // or vexes chasing it.
            List<FireballPowerUpEntity> fireballEntitiesBehind = boatEntity.method_37908().method_8390(
                    FireballPowerUpEntity.class,
                    boatEntity.method_5829().method_997(
                            BodkinBoats.rotateOffset(
                                    new class_243(0, 0, -9),
                                    boatEntity.method_36455(),
                                    boatEntity.method_36454()
                            )
                    ).method_1014(20d),
                    class_1301.field_6155);
            List<class_1634> vexEntitiesBehind = boatEntity.method_37908().method_8390(
                    class_1634.class,
                    boatEntity.method_5829().method_997(
                            BodkinBoats.rotateOffset(
                                    new class_243(0, 0, -9),
                                    boatEntity.method_36455(),
                                    boatEntity.method_36454()
                            )
                    ).method_1014(20d),
                    class_1301.field_6155);
            if(
                    (!fireballEntitiesBehind.isEmpty() || !vexEntitiesBehind.isEmpty()) &&
                    boatEntity.method_59922().method_43057() < 0.40f
            ){
                var newCamera = new TrackCamera(
                        class_2338.field_10980,
                        180,
                        20,
                        60,
                        1
                );
                newCamera.cameraFixedTo = playerToTrack;
                newCamera.cameraFixedToOffset = new class_243(0, 0.9f, -0.6f);
                // This shot holds for 80 calls instead of 50.
                changeTrackCameraCooldown = -60;
                return newCamera;
            }
        }

        // From here on positionToTrack is non-null, since the null case returned at the top.
        class_243 targetPos = new class_243(
                positionToTrack.x,
                positionToTrack.y,
                positionToTrack.z
        );

        // Closest eligible camera
        TrackCamera toRet = null;
        double closestDistance = Double.MAX_VALUE;

        // Also track closest camera that has clear line of sight
        TrackCamera toRetWithLos = null;
        double closestWithLosDistance = Double.MAX_VALUE;

        // Need client world for line-of-sight checks
        class_638 losWorld = null;
        // losWorld is set only when the followed player is loaded and in a boat, so the
        // line-of-sight search and the chase camera apply only to a locally loaded boat.
        if(class_310.method_1551().field_1687 instanceof class_638 losClientWorld
                && losClientWorld.method_18470(playerToTrack) instanceof class_1657 losPlayer
                && losPlayer.method_5854() instanceof class_1690){
            losWorld = losClientWorld;
        }

        for(TrackCamera trackCamera : BodkinBoatsClient.TRACK_CAMERAS) {
            if (trackCamera.getMediaRoom()) {
                continue;
            }

            class_243 camPos = trackCamera.pos.method_46558();
            // Measures from each camera's position to the target; only comparisons are made, so
            // the closest camera is the one with the smallest value.
            double distance = camPos.method_1028(positionToTrack.x, positionToTrack.y, positionToTrack.z);

            boolean fixed = trackCamera.fixedPitch() && trackCamera.fixedYaw();

            // In race states 1 to 4 every non-media camera counts; otherwise a camera fixed in
            // both pitch and yaw counts only if inFrame sees the target from its fixed angle.
            boolean eligible =
                    (BodkinBoatsClient.RACE_STATE == 4 ||
                        BodkinBoatsClient.RACE_STATE == 3 ||
                        BodkinBoatsClient.RACE_STATE == 2 ||
                        BodkinBoatsClient.RACE_STATE == 1
                    ) ||
                    !fixed ||
                    inFrame(client, trackCamera);

            if(!eligible){
                continue;
            }

            // Track closest eligible camera (regardless of LOS)
            if (distance < closestDistance) {
                closestDistance = distance;
                toRet = trackCamera;
            }

            // Also track closest eligible camera that has clear line of sight
            if (losWorld != null && distance < closestWithLosDistance) {
                if (hasLineOfSight(losWorld, camPos, targetPos)) {
                    closestWithLosDistance = distance;
                    toRetWithLos = trackCamera;
                }
            }
        }

        // Prefer a camera with clear line of sight if we found one
        if (toRetWithLos != null) {
            return toRetWithLos;
        }

        // Otherwise: dynamic camera following from behind the player's boat
        if (losWorld != null) {
            // Attached 4.5 behind the boat and 1.5 above it, through getPos's rotated offset; it
            // has no cooldown, so each pick after the 20-call hold builds a new instance.
            TrackCamera chaseCamera = new TrackCamera(
                    class_2338.field_10980,
                    0,
                    10,
                    70,
                    1
            );
            chaseCamera.cameraFixedTo = playerToTrack;
            chaseCamera.cameraFixedToOffset = new class_243(0, 1.5, -4.5);
            return chaseCamera;
        }
        // Fallback: the closest eligible camera even if it may be blocked
        return toRet;
    }

    /**
     * Casts a ray from the camera position to the target in the client world and reports sight
     * when the hit type is class_239.class_240.field_1333.
     */
    private static boolean hasLineOfSight(class_638 world, class_243 camPos, class_243 targetPos) {
        var hit = world.method_17742(new class_3959(
            camPos,
            targetPos,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            class_3726.method_16194()
        ));
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Per-tick driver; it needs a local player and at least one track camera, otherwise it changes
     * nothing, not even the preview counter.
     */
    public static void onTick(){
        class_310 client = class_310.method_1551();
        if(client.field_1724 == null){
            return;
        }

        if(
            BodkinBoatsClient.TRACK_CAMERAS == null ||
            BodkinBoatsClient.TRACK_CAMERAS.isEmpty()
        ){
            return;
        }

        updateStaticCameraToLookThoughForPreviewCounter++;
        if(updateStaticCameraToLookThoughForPreviewCounter > 24){
            updateStaticCameraToLookThoughForPreviewCounter = 0;
            staticCameraToLookThoughForPreview++;
        }

        // Exactly one selection mode runs each tick; if both flags are false, playerToTrack keeps
        // whatever was set before.
        if(trackFirst){
            updatePlayerToTrackToFirst();
        } else if(trackInteresting){
            updatePlayerToTrackToInteresting();
        }

        if(playerToTrack != null) {
            if(
                    class_310.method_1551().field_1687 instanceof class_638 clientWorld
                    && clientWorld.method_18470(playerToTrack) instanceof class_1657 playerEntity
                    && playerEntity.method_5854() instanceof class_1690 boatEntity
            ){
                // Uses the boat's position at partial tick 0 and raises it by 1; getPitchAndYaw
                // later refines this with the frame's tickDelta.
                class_243 pos = boatEntity.method_30950(0);
                positionToTrack = new Vector3f(
                        (float) pos.field_1352,
                        (float) pos.field_1351 + 1,
                        (float) pos.field_1350
                );
            } else if(
                    class_310.method_1551().field_1687 instanceof class_638 sheepWorld
            ){
                for(class_1297 e : sheepWorld.method_18112()){
                    if(e instanceof class_1472 sheepEntity && sheepEntity.method_5667().equals(playerToTrack)){
                        if(sheepEntity.method_5854() instanceof class_1690 sheepBoat){
                            class_243 pos = sheepBoat.method_30950(0);
                            positionToTrack = new Vector3f(
                                    (float) pos.field_1352 + 0.5f,
                                    (float) pos.field_1351,
                                    (float) pos.field_1350 + 0.5f
                            );
                            break;
                        }
                    }
                }
            }
        } else {
            // Clearing this puts getTrackCamera into idle rotation on the same tick.
            positionToTrack = null;
        }

        TrackCamera trackCameraBefore = trackCamera;
        trackCamera = getTrackCamera(client);

        if(trackCamera == null){
            return;
        }

        // positionToTrack can't be null here: with no target, getTrackCamera only returns
        // fixed-yaw cameras, which fail the !fixedYaw test.
        if(trackCameraBefore != null && !trackCameraBefore.equals(trackCamera) && client.field_1724.method_6059(BodkinBoats.SPECTATOR_CAM_EFFECT) && !trackCamera.fixedYaw() && trackCamera.cameraFixedTo == null){
            // snap player view to new cam if it has free yaw and isn't attached to a boat
            PitchAndYaw targetPitchAndYaw = BodkinBoats.getPitchAndYawTo(
                    trackCamera.getPos().method_46558(),
                    new class_243(positionToTrack.x, positionToTrack.y, positionToTrack.z)
            );

            client.field_1724.method_36457(targetPitchAndYaw.pitch());
            client.field_1724.method_36456(targetPitchAndYaw.yaw());

            // The same angles are copied into MediaRoomScreen's static fields so that it starts
            // from the snapped view.
            MediaRoomScreen.CAM_PITCH = targetPitchAndYaw.pitch();
            MediaRoomScreen.CAM_YAW = targetPitchAndYaw.yaw();
        }

        if(client.field_1724.method_6059(BodkinBoats.SPECTATOR_CAM_EFFECT)) {
            // Applies the camera's field of view, but never below 30.
            client.field_1690.method_41808().method_41748(Math.max(30, trackCamera.getFov()));
        }
    }

    /**
     * Tests whether the target would lie inside the camera's view from its fixed pitch and yaw, by
     * building a frustum at the camera position and checking a 2-unit cube around the target.
     */
    public static boolean inFrame(class_310 client, TrackCamera trackCamera) {
        Quaternionf cameraQuaternionf = new Quaternionf();
        // Angles are in degrees, converted to radians; yaw is measured from PI and pitch is
        // negated, and the rotation is then inverted with conjugate to give the view rotation.
        cameraQuaternionf.rotationYXZ(
                (float)Math.PI - trackCamera.getYaw() * ((float)Math.PI / 180), -trackCamera.getPitch() * ((float)Math.PI / 180), 0.0F
        );

        cameraQuaternionf = cameraQuaternionf.conjugate(new Quaternionf());

        org.joml.Matrix4f cameraRotationMatrix = new Matrix4f().rotation(cameraQuaternionf);
        // The frustum is narrowed to half the camera's fov, clamped to at least 30; for example,
        // fov 70 gives 35 and fov 50 gives 30.
        org.joml.Matrix4f projectionMatrix = client.field_1773.method_22973(Math.max(30, trackCamera.getFov()/2f));

        class_4604 cameraFrustum = new class_4604(cameraRotationMatrix, projectionMatrix);
        cameraFrustum.method_23088(
                trackCamera.getX(),
                trackCamera.getY(),
                trackCamera.getZ()
        );

        // Needs positionToTrack to be non-null; getTrackCamera only calls this after its null
        // check.
        Vector3f pos = positionToTrack;

        if(class_310.method_1551().field_1687 instanceof class_638 clientWorld
                && clientWorld.method_18470(playerToTrack) instanceof class_1657 playerEntity
                && playerEntity.method_5854() instanceof class_1690 boatEntity
        ){
            // predict the boat's position a little ahead using its velocity
            pos = new Vector3f(pos).add(boatEntity.method_18798().method_46409().mul(2f));
        }

        return cameraFrustum.method_23093(new class_238(
                pos.x - 1,
                pos.y - 1,
                pos.z - 1,
                pos.x + 1,
                pos.y + 1,
                pos.z + 1
        ));
    }

    /**
     * Returns where the camera sits for this frame: the origin when there is no camera, an offset
     * rotated with the attached boat, or else the camera's own position.
     */
    public static class_243 getPos(float tickDelta){
        if(trackCamera == null){
            return new class_243(0, 0, 0);
        }

        if(trackCamera.cameraFixedTo != null){
            if(
                    class_310.method_1551().field_1687 instanceof class_638 clientWorld
                            && clientWorld.method_18470(trackCamera.cameraFixedTo) instanceof class_1657 playerEntity
                            && playerEntity.method_5854() instanceof class_1690 boatEntity
            ){
                class_243 pos = boatEntity.method_30950(tickDelta);
                // The offset is rotated by the boat's interpolated pitch and yaw, so (0, 1.5,
                // -4.5) stays behind the boat as it turns.
                return pos.method_1019(BodkinBoats.rotateOffset(
                        trackCamera.cameraFixedToOffset,
                        boatEntity.method_5695(tickDelta),
                        boatEntity.method_5705(tickDelta)
                ));
            }
        }

        return trackCamera.getPos().method_46558();
    }

    /**
     * Returns the view angles for this frame, or null when there is nothing to aim at, no local
     * player, or no camera; free cameras ease 15% of the way toward the target on each call.
     */
    public static @Nullable PitchAndYaw getPitchAndYaw(float tickDelta, double currentPitch, double currentYaw) {
        if(playerToTrack != null) {
            if (
                    class_310.method_1551().field_1687 instanceof class_638 clientWorld
                    && clientWorld.method_18470(playerToTrack) instanceof class_1657 playerEntity
                    && playerEntity.method_5854() instanceof class_1690 boatEntity
            ) {
                class_243 pos = boatEntity.method_30950(tickDelta);
                // Rewrites the shared positionToTrack with the tickDelta-interpolated boat
                // position, so later logic and the next onTick start from the per-frame value.
                positionToTrack = new Vector3f(
                        (float) pos.field_1352,
                        (float) pos.field_1351 + 1,
                        (float) pos.field_1350
                );

                // An attached camera turns with its boat: the boat's interpolated angles plus the
                // camera's own pitch and yaw. This happens only while the followed player is also
                // loaded in a boat.
                if(trackCamera != null && trackCamera.cameraFixedTo != null && clientWorld.method_18470(trackCamera.cameraFixedTo) instanceof class_1657 cameraPlayerEntity && cameraPlayerEntity.method_5854() instanceof class_1690 cameraBoatEntity){
                    float pitch = cameraBoatEntity.method_5695(tickDelta) + trackCamera.pitch;
                    float yaw = cameraBoatEntity.method_5705(tickDelta) + trackCamera.yaw;
                    return new PitchAndYaw(pitch, yaw);
                }
            }
        }

        if(positionToTrack == null){
            if(trackCamera != null && trackCamera.fixedYaw() && trackCamera.fixedPitch()) {
                return new PitchAndYaw(trackCamera.getPitch(), trackCamera.getYaw());
            }
            return null;
        }

        class_310 client = class_310.method_1551();
        if(client.field_1724 == null){
            return null;
        }

        if(
                BodkinBoatsClient.TRACK_CAMERAS == null ||
                        BodkinBoatsClient.TRACK_CAMERAS.isEmpty() ||
                trackCamera == null
        ){
            return null;
        }

        // Outside race states 1 to 4, a fully fixed camera keeps its set angles instead of
        // following the target.
        if(trackCamera.fixedPitch() && trackCamera.fixedYaw() &&
                !(BodkinBoatsClient.RACE_STATE == 4
                        || BodkinBoatsClient.RACE_STATE == 3
                        || BodkinBoatsClient.RACE_STATE == 2
                        || BodkinBoatsClient.RACE_STATE == 1)
        ){
            return new PitchAndYaw(trackCamera.getPitch(), trackCamera.getYaw());
        }

        float lerpAmt = 0.15f;

        PitchAndYaw targetPitchAndYaw = BodkinBoats.getPitchAndYawTo(
                trackCamera.getPos().method_46558(),
                new class_243(positionToTrack.x, positionToTrack.y, positionToTrack.z)
        );

        double targetPitch = targetPitchAndYaw.pitch();
        double targetYaw = targetPitchAndYaw.yaw();

        // Brings targetYaw within 180 of currentYaw so that the lerp takes the short way; for
        // example, current 170 and target -175 become 185, and the result is 170 + 0.15 * 15 =
        // 172.25.
        while(targetYaw < currentYaw - 180){
            targetYaw += 360;
        }
        while(targetYaw > currentYaw + 180){
            targetYaw -= 360;
        }

        // Gaps over 90 degrees jump straight to the target, so a camera change doesn't turn into a
        // slow pan.
        if(Math.abs(targetYaw - currentYaw) > 90){
            // don't lerp for flips
            currentYaw = targetYaw;
        }
        if(Math.abs(targetPitch - currentPitch) > 90){
            // don't lerp for flips
            currentPitch = targetPitch;
        }

        return new PitchAndYaw(
                (float)class_3532.method_16436(lerpAmt, currentPitch, targetPitch),
                (float)class_3532.method_16436(lerpAmt, currentYaw, targetYaw)
        );
    }
}
