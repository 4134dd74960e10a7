/*
 * Client side of the boat-racing mod: onInitializeClient registers one receiver per server
 * payload, and each receiver writes into the public static fields here or hands the payload to
 * another client handler. It then registers world-render, HUD and end-of-world-tick callbacks that
 * read those fields every frame or tick. RACE_STATE and its timestamp, set from race state
 * payloads, drive the countdown titles and sounds and the scripted camera sweep in modifyCamera,
 * which takes the camera mixin accessors. clearTrack resets the track-scoped state and runs on
 * login init and when race state 4 arrives. The static render helpers draw in world space by
 * shifting the matrix stack by the negated camera position, and each pushes and pops the stack so
 * the caller's transform is left as it was.
 */
package uk.co.pelnonia.bodkin_boats;

import boatcam.config.BoatCamConfig;

import com.mojang.blaze3d.systems.RenderSystem;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1109;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1545;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5498;
import net.minecraft.class_5601;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Matrix4f;

import uk.co.pelnonia.bodkin_boats.commands.BbSyncLogCommand;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.AnimatedPropEntityRenderer;
import uk.co.pelnonia.bodkin_boats.entities.car.CarModel;
import uk.co.pelnonia.bodkin_boats.entities.fireball_power_up.FireballPowerUpEntityRenderer;
import uk.co.pelnonia.bodkin_boats.entities.towable.TowableEntityModel;
import uk.co.pelnonia.bodkin_boats.entities.towable.TowableEntityRenderer;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntityRenderer;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.misc.OtherModsLoaded;
import uk.co.pelnonia.bodkin_boats.misc.PitchAndYaw;
import uk.co.pelnonia.bodkin_boats.misc.RgbColor;
import uk.co.pelnonia.bodkin_boats.mixin.CameraAccess;
import uk.co.pelnonia.bodkin_boats.mixin.CameraInvoker;
import uk.co.pelnonia.bodkin_boats.music.MusicSystem;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatConfigPayload;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayloadAndDif;
import uk.co.pelnonia.bodkin_boats.network.BoatColorPayload;
import uk.co.pelnonia.bodkin_boats.network.BrsTriggersPayload;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayloadS2C;
import uk.co.pelnonia.bodkin_boats.network.CheckpointsPayload;
import uk.co.pelnonia.bodkin_boats.network.ClearSlitherTailPayloadS2C;
import uk.co.pelnonia.bodkin_boats.network.DoingReadyCheckPayload;
import uk.co.pelnonia.bodkin_boats.network.GivePowerUpPayload;
import uk.co.pelnonia.bodkin_boats.network.MediaRoomPayload;
import uk.co.pelnonia.bodkin_boats.network.MovingPlatformsPayload;
import uk.co.pelnonia.bodkin_boats.network.PowerUpCollectablePayload;
import uk.co.pelnonia.bodkin_boats.network.PowerUpCollectableSpawnsPayload;
import uk.co.pelnonia.bodkin_boats.network.RaceStatePayload;
import uk.co.pelnonia.bodkin_boats.network.RemovePowerUpCollectablePayload;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;
import uk.co.pelnonia.bodkin_boats.network.StartingGridPositionsPayload;
import uk.co.pelnonia.bodkin_boats.network.TimeSyncPayload;
import uk.co.pelnonia.bodkin_boats.network.ToTrackPayload;
import uk.co.pelnonia.bodkin_boats.network.TowableEntityPayload;
import uk.co.pelnonia.bodkin_boats.network.TrackCamerasPayload;
import uk.co.pelnonia.bodkin_boats.network.UnBeePayload;
import uk.co.pelnonia.bodkin_boats.network.ViewRaceResultsPayload;
import uk.co.pelnonia.bodkin_boats.race_results.RaceResultsOverlay;
import uk.co.pelnonia.bodkin_boats.track.BbRacingScoreboard;
import uk.co.pelnonia.bodkin_boats.track.BbSlitherScoreboard;
import uk.co.pelnonia.bodkin_boats.track.BbTtScoreboard;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientCheckpointTracker;
import uk.co.pelnonia.bodkin_boats.track.ClientEquippedPowerUpHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientMovingPlatformsHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientPowerUpCollectableTracker;
import uk.co.pelnonia.bodkin_boats.track.HornHandler;
import uk.co.pelnonia.bodkin_boats.track.Hud;
import uk.co.pelnonia.bodkin_boats.track.MediaRoomScreen;
import uk.co.pelnonia.bodkin_boats.track.MovingPlatform;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;
import uk.co.pelnonia.bodkin_boats.track.TrackCamera;
import uk.co.pelnonia.bodkin_boats.track.TrackCameraRenderer;
import uk.co.pelnonia.bodkin_boats.track.TrackCameraSystem;

/**
 * Every field is a mutable static that other classes read and write directly, so the values live
 * for the whole client session and are reset only where clearTrack or the login init handler does
 * so.
 */
@Environment(EnvType.CLIENT)
public class BodkinBoatsClient implements ClientModInitializer {
    /**
     * Replaced as a whole by each spawns payload rather than merged. It is drawn as yellow (1, 1,
     * 0) outlines when method_3958 is true, and clearTrack swaps in a fresh empty list.
     */
    public static List<class_2338> POWER_UP_COLLECTABLE_SPAWNS = new ArrayList<>();
    /**
     * Replaced as a whole by each starting grid payload and drawn as magenta (1, 0, 1) outlines;
     * clearTrack swaps in a fresh empty list.
     */
    public static List<class_2338> STARTING_GRID_POSITIONS = new ArrayList<>();
    /**
     * -1 is the value clearTrack resets to. State 4 triggers the countdown sound and camera sweep,
     * the countdown states 1 to 3 are shown as titles, and 0 sets the go timestamp.
     */
    public static int RACE_STATE = -1;
    /**
     * Holds the payload's timestamp, or local epoch milliseconds after clearTrack. modifyCamera
     * measures the state 4 sweep as the local Instant.now() in milliseconds minus this value, so
     * it is read as epoch milliseconds.
     */
    public static long RACE_STATE_TIMESTAMP = 0;
    /**
     * -1 after clearTrack; otherwise the value from the latest race state payload.
     */
    public static int MAX_LAPS = -1;

    /**
     * The default sits at y -1000. modifyCamera switches to the media room camera when the focused
     * entity is within 2.5 of this block's centre on every axis, and the outline pass draws it at
     * scale 5. clearTrack rebuilds the same default, so the two literals must match.
     */
    public static class_2338 MEDIA_ROOM = new class_2338(
            0,
            -1000,
            0
    );
    /**
     * modifyCamera takes the first entry whose getMediaRoom is true; the outline pass draws every
     * entry at scale 0.3.
     */
    public static List<TrackCamera> TRACK_CAMERAS = new ArrayList<>();
    /**
     * Set by the spin out payload and cleared by clearTrack.
     */
    public static boolean TO_SPIN_OUT = false;
    /**
     * One-shot request: the end-of-world-tick callback plays the launch pad sound and clears the
     * flag, so setting it several times within one tick gives one sound.
     */
    public static boolean TO_PLAY_LAUNCH_PAD_SOUND = false;

    /**
     * Edge detector for the end-of-world-tick callback: the perspective and boat mode are changed
     * only on the tick the riding state flips, and stay as the player leaves them in between.
     */
    public static boolean IN_BOAT_LAST_TICK = false;
    public static boolean OVERRIDE_TITLE_SCREEN = true;

    /**
     * Set from every race state payload.
     */
    public static String TRACK_NAME = "";
    /**
     * Player uuid to the id of the boat that player rides, rebuilt from the world every tick.
     */
    public static Map<UUID, Integer> BOATS_RIDING = new HashMap<>();
    public static boolean BOAT_ON_GROUND = false;
    /**
     * (0, 0, 0) means no position has been recorded yet.
     */
    public static class_243 LAST_ON_ICE_POS = new class_243(0, 0, 0);
    /**
     * Where the own boat waited during race state 4; football resets (state 9) return it there.
     */
    public static class_243 LAST_START_GRID_POS = new class_243(0, 0, 0);
    /**
     * Boat entity id to the latest payload received for that boat and its smoothed latency.
     */
    public static Map<Integer, BodkinBoatPayloadAndDif> LATEST_BODKIN_BOAT_PAYLOAD = new HashMap<>();
    public static MovingPlatform ON_PLATFORM_LAST_TICK = null;
    public static UUID PLAYER_TO_WARP_TO = null;
    public static int SLITHER_DEATH_COOLDOWN = 0;
    /**
     * Boat entity id to that boat's slither trail, oldest point first.
     */
    public static Map<Integer, Queue<class_243>> SLITHER_PAST_POSITIONS = new HashMap<>();
    /**
     * One-shot request handled the same way as TO_PLAY_LAUNCH_PAD_SOUND, playing
     * class_3417.field_15150.
     */
    public static boolean TO_PLAY_SHIELD_BLOCK_SOUND = false;
    public static float[][] AI_MINIMAP_DEBUG = null;
    /**
     * Distant Horizons caches chunks only while this is set: while the player has DH_GEN_EFFECT.
     */
    public static boolean CACHE_DH_CHUNKS = false;
    /**
     * Player uuid to boat colour, each channel 0 to 1, from the boat colour payloads.
     */
    public static Map<UUID, RgbColor> BOAT_COLOR = new HashMap<>();
    /**
     * Resource id under the mod's namespace; the texture file must exist at this path in the mod's
     * assets.
     */
    public static final class_2960 CAR_TEXTURE = class_2960.method_60655(BodkinBoats.MOD_ID, "textures/entity/car.png");
    /**
     * This layer and the towable layer below are bound to their model data at the end of
     * onInitializeClient.
     */
    public static final class_5601 MODEL_CAR_LAYER = new class_5601(class_2960.method_60655(BodkinBoats.MOD_ID, "car"), "main");
    public static final class_5601 MODEL_TOWABLE_LAYER = new class_5601(class_2960.method_60655(BodkinBoats.MOD_ID, "towable"), "main");
    /**
     * When not null, CarModel draws in this colour instead of the one it is given.
     */
    public static Integer RENDER_COLOR_OVERRIDE = null;
    /**
     * Toggled by /bb_sync_log; BodkinBoatPayload then writes BB_SYNC lines.
     */
    public static boolean SYNC_LOGGING = false;
    /**
     * Set from the doing ready check payloads; while set the HUD shows the ready-check list.
     */
    public static boolean DOING_READY_CHECK = false;

    /**
     * Runs once at client start: handler inits first, then one global receiver per payload type,
     * then login, render, HUD and tick callbacks, then the entity renderers and model layers.
     */
    public void onInitializeClient() {
        ClientEquippedPowerUpHandler.init();
        HornHandler.init();
        MusicSystem.init();
        BbSyncLogCommand.initClient();

        // This payload, the config payload and the towable payload are handled by their own
        // classes; the rest write straight into statics.
        ClientPlayNetworking.registerGlobalReceiver(
                BodkinBoatPayload.PACKET_ID,
                (payload, context) -> BodkinBoatPayload.onClientReceive(payload, context)
        );
        ClientPlayNetworking.registerGlobalReceiver(
                CheckpointsPayload.PACKET_ID,
                (payload, context) -> ClientCheckpointTracker.setCheckpoints(payload.checkpoints())
        );
        ClientPlayNetworking.registerGlobalReceiver(
                PowerUpCollectablePayload.PACKET_ID,
                (payload, context) -> ClientPowerUpCollectableTracker.add(payload.powerUpCollectable())
        );
        ClientPlayNetworking.registerGlobalReceiver(
                RemovePowerUpCollectablePayload.PACKET_ID,
                (payload, context) -> ClientPowerUpCollectableTracker.remove(payload.pos())
        );
        // Assigning a new list means a render pass already looping over the old list finishes on
        // that old list.
        ClientPlayNetworking.registerGlobalReceiver(
                PowerUpCollectableSpawnsPayload.PACKET_ID,
                (payload, context) -> POWER_UP_COLLECTABLE_SPAWNS = payload.spawns()
        );
        ClientPlayNetworking.registerGlobalReceiver(
                StartingGridPositionsPayload.PACKET_ID,
                (payload, context) -> STARTING_GRID_POSITIONS = payload.positions()
        );
        ClientPlayNetworking.registerGlobalReceiver(
                TrackCamerasPayload.PACKET_ID,
                (payload, context) -> TRACK_CAMERAS = payload.trackCameras()
        );
        // All four media room values come from one payload, so the room position and its screen
        // placement change together.
        ClientPlayNetworking.registerGlobalReceiver(
                MediaRoomPayload.PACKET_ID,
                (payload, context) -> {
                    MEDIA_ROOM = payload.pos();
                    MediaRoomScreen.MEDIA_ROOM_SCREEN_POS = payload.screenPos();
                    MediaRoomScreen.MEDIA_ROOM_SCREEN_SCALE = payload.screenScale();
                    MediaRoomScreen.MEDIA_ROOM_SCREEN_ROTATION = payload.screenRot();
                }
        );
        // Steps run in a fixed order. The -1 cleanup and clearTrack on state 4 run before
        // RACE_STATE is overwritten, so saveRaceReport sees the previous race's state, and
        // old_race_state is captured before the overwrite for the "Go!" check. Example sequence 4,
        // 3, 2, 1, 0: 4 plays the countdown sound, 3, 2 and 1 each show their number, and 0 sets
        // GO_TIMESTAMP and, because the old state was 1, shows "Go!".
        ClientPlayNetworking.registerGlobalReceiver(
                RaceStatePayload.PACKET_ID,
                (payload, context) -> {
                    // Leaving a race stops sounds through method_4881 (as clearTrack does), saves
                    // the report and empties the racing and time trial scoreboards.
                    if (payload.state() == -1) {
                        class_310.method_1551().method_1483().method_4881();
                        BbRacingScoreboard.saveRaceReport();
                        BbRacingScoreboard.clear();
                        BbTtScoreboard.clear();
                    }
                    // clearTrack sets RACE_STATE to -1 and MAX_LAPS to -1, but the assignments
                    // below overwrite both with this payload's values straight away.
                    if (payload.state() == 4) {
                        clearTrack();
                    }

                    int old_race_state = RACE_STATE;

                    // These fields update even when there is no player; only the titles and sounds
                    // below need one.
                    RACE_STATE = payload.state();
                    RACE_STATE_TIMESTAMP = payload.timestamp();
                    MAX_LAPS = payload.maxLaps();
                    TRACK_NAME = payload.trackName();
                    // MusicSystem.update reads this set together with RACE_STATE on every tick.
                    MusicSystem.set = payload.musicSet();

                    // Without a player (field_1724 null) the sounds and titles are skipped, while
                    // the state fields above still change.
                    if (class_310.method_1551().field_1724 != null) {
                        if (RACE_STATE == 4) {
                            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(
                                    BodkinBoats.COUNTDOWN_SOUND, 1
                            ));
                        }

                        // The countdown states 1 to 3 are shown as a title with just the number.
                        if (RACE_STATE >= 1 && RACE_STATE <= 3) {
                            // Timing (0, 15, 15) is set before the text, while "Go!" uses (0, 20,
                            // 20).
                            class_310.method_1551().field_1705.method_34001(0, 15, 15);
                            class_310.method_1551().field_1705.method_34004(class_2561.method_30163("" + RACE_STATE));
                        }

                        // GO_TIMESTAMP takes the server's timestamp from the payload, not local
                        // time.
                        if (RACE_STATE == 0) {
                            // Go!
                            BbRacingScoreboard.GO_TIMESTAMP = payload.timestamp();
                        }

                        // "Go!" and its sound only appear on a direct step from 1 to a racing
                        // state (0, 8, 10 or 11). Reaching one from any other state shows nothing.
                        if (old_race_state == 1 && (RACE_STATE == 0 || RACE_STATE == 8 || RACE_STATE == 10 || RACE_STATE == 11)) {
                            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(
                                    BodkinBoats.GO_SOUND, 1
                            ));
                            class_310.method_1551().field_1705.method_34001(0, 20, 20);
                            class_310.method_1551().field_1705.method_34004(class_2561.method_30163("Go!"));
                        }
                    }
                }
        );
        ClientPlayNetworking.registerGlobalReceiver(
                CheckpointReachedPayloadS2C.PACKET_ID,
                (payload, context) -> BbRacingScoreboard.addCheckpointReached(payload)
        );
        // The spin out payload carries nothing that is read; it only raises TO_SPIN_OUT.
        ClientPlayNetworking.registerGlobalReceiver(
                SpinOutPayload.PACKET_ID,
                (payload, context) -> {
                    TO_SPIN_OUT = true;
                }
        );
        // The ToTrack payload is handed to TrackCameraSystem with the client's current world,
        // field_1687.
        ClientPlayNetworking.registerGlobalReceiver(
                ToTrackPayload.PACKET_ID,
                (payload, context) -> TrackCameraSystem.onToTrackPacket(payload, context.client().field_1687)
        );
        // UUID.fromString throws IllegalArgumentException on a malformed string. A later payload
        // for the same player replaces the colour, and entries stay until the login init handler
        // swaps in a new map.
        ClientPlayNetworking.registerGlobalReceiver(
                BoatColorPayload.PACKET_ID,
                (payload, context) -> BOAT_COLOR.put(
                        UUID.fromString(payload.playerUuidStr()),
                        new RgbColor(payload.red(), payload.green(), payload.blue())
                )
        );
        ClientPlayNetworking.registerGlobalReceiver(
                BodkinBoatConfigPayload.PACKET_ID,
                (payload, context) -> BodkinBoatConfigPayload.onClientReceive(payload, context)
        );
        // Triggers and the global recover height arrive together and are set in that order.
        ClientPlayNetworking.registerGlobalReceiver(
                BrsTriggersPayload.PACKET_ID,
                (payload, context) -> {
                    BrsHandler.setTriggers(payload.brsTriggers());
                    BrsHandler.setGlobalRecoverY(payload.globalBrsRecoverY());
                }
        );
        ClientPlayNetworking.registerGlobalReceiver(
                DoingReadyCheckPayload.PACKET_ID,
                (payload, context) -> DOING_READY_CHECK = payload.doingReadyCheck()
        );
        ClientPlayNetworking.registerGlobalReceiver(
                ViewRaceResultsPayload.PACKET_ID,
                (payload, context) -> RaceResultsOverlay.fetchRaceResults(payload.season(), payload.race())
        );
        // Removing an id with no trail is a no-op; the next updateSlitherPositions call for that
        // boat starts a new trail.
        ClientPlayNetworking.registerGlobalReceiver(
                ClearSlitherTailPayloadS2C.PACKET_ID,
                (payload, context) -> SLITHER_PAST_POSITIONS.remove(payload.boatEntityId())
        );
        // The equipped power-up is replaced by whatever PowerUpType.fromString returns for the
        // payload's string.
        ClientPlayNetworking.registerGlobalReceiver(
                GivePowerUpPayload.PACKET_ID,
                (payload, context) -> ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP = PowerUpType.fromString(payload.powerUpType())
        );
        ClientPlayNetworking.registerGlobalReceiver(
                UnBeePayload.PACKET_ID,
                (payload, context) -> BrsHandler.selfClear()
        );
        // The payload is used for logging alone. Example: server now 1000 and local true time 1040
        // print dif=40, so a positive dif means the local corrected clock is ahead of the server's
        // stamp, transit time included.
        ClientPlayNetworking.registerGlobalReceiver(
                TimeSyncPayload.PACKET_ID,
                (payload, context) -> {
                    if (SYNC_LOGGING) {
                        // Server's clock against this client's, both NTP corrected.
                        System.out.println("BB_SYNC time server=" + payload.now() + " dif=" + (NtpTimeSync.getTrueTime() - payload.now()));
                    }
                }
        );
        // The platform list is replaced by the decoded bytes on each payload.
        ClientPlayNetworking.registerGlobalReceiver(
                MovingPlatformsPayload.PACKET_ID,
                (payload, context) -> ClientMovingPlatformsHandler.movingPlatforms = MovingPlatformsPayload.fromBytes(payload.movingPlatformsBytes())
        );
        ClientPlayNetworking.registerGlobalReceiver(
                TowableEntityPayload.PACKET_ID,
                (payload, context) -> TowableEntityPayload.onClientReceive(payload, context)
        );

        // Runs at the start of each login. clearTrack does not touch the ready-check flag, the
        // payload map, the colour map or the track name, so they are reset here; the maps get new
        // instances, so anything still holding an old map keeps its contents.
        ClientLoginConnectionEvents.INIT.register(
                (ClientLoginConnectionEvents.Init) (clientLoginNetworkHandler, client) -> {
                    clearTrack();
                    DOING_READY_CHECK = false;
                    LATEST_BODKIN_BOAT_PAYLOAD = new HashMap<>();
                    BOAT_COLOR = new HashMap<>();
                    TRACK_NAME = "";
                }
        );

        // LAST runs after the world has been drawn, once per frame.
        WorldRenderEvents.LAST.register(
                worldRenderContext -> {
                    // This runs every frame before the early return below. The outlines are only
                    // drawn when method_3958 returns true. A spectator cam player is put at the
                    // track camera and aimed with it.
                    class_746 player = class_310.method_1551().field_1724;
                    if (player != null && player.method_6059(BodkinBoats.SPECTATOR_CAM_EFFECT) && TrackCameraSystem.trackCamera != null) {
                        // tickDelta is passed to TrackCameraSystem so the camera position and
                        // angles are interpolated between ticks.
                        float tickDelta = worldRenderContext.tickCounter().method_60637(true);
                        class_243 cameraPos = TrackCameraSystem.getPos(tickDelta);
                        player.method_23327(cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);

                        // A null result leaves the player's pitch and yaw as they are, while the
                        // position is still moved.
                        PitchAndYaw pitchAndYaw = TrackCameraSystem.getPitchAndYaw(tickDelta, player.method_36455(), player.method_36454());
                        if (pitchAndYaw != null) {
                            player.method_36457(pitchAndYaw.pitch());
                            player.method_36456(pitchAndYaw.yaw());
                        }
                    }

                    // The media room screen draws whether or not the outlines are on.
                    MediaRoomScreen.render(worldRenderContext);

                    if (!class_310.method_1551().method_1561().method_3958()) {
                        return;
                    }

                    ClientCheckpointTracker.renderCheckpoints(worldRenderContext);
                    BrsHandler.debugRenderBrsTriggers(worldRenderContext);

                    for (class_2338 spawn : POWER_UP_COLLECTABLE_SPAWNS) {
                        renderBlockOutline(worldRenderContext, spawn, 1.0f, 1.0f, 0.0f, 0.5f);
                    }
                    for (class_2338 spawn : STARTING_GRID_POSITIONS) {
                        renderBlockOutline(worldRenderContext, spawn, 1.0f, 0.0f, 1.0f, 0.5f);
                    }
                    for (TrackCamera trackCamera : TRACK_CAMERAS) {
                        renderBlockOutline(worldRenderContext, trackCamera.pos, 0.8984375f, 0.8984375f, 0.4296875f, 0.3f);
                    }

                    // Scale 5 grows the outline about the block's centre: the offset is -(5 - 1) /
                    // 2 = -2, so it spans from the block coordinate minus 2 to plus 3 on each
                    // axis, the same 5-block box modifyCamera tests.
                    float scale = 5.0f;
                    renderBlockOutline(worldRenderContext, MEDIA_ROOM, 0.59765625f, 0.33984375f, 0.4375f, scale);
                }
        );
        // These three draw after entities on every frame, whatever method_3958 returns.
        WorldRenderEvents.AFTER_ENTITIES.register(
                worldRenderContext -> {
                    ClientPowerUpCollectableTracker.renderPowerUpCollectables(worldRenderContext);
                    ClientEquippedPowerUpHandler.renderWorld(worldRenderContext);
                    ClientMovingPlatformsHandler.render(worldRenderContext);
                }
        );
        // The power-up GUI is drawn before the null check, so renderGui is handed a null player
        // when there is none.
        HudRenderCallback.EVENT.register(
                (context, tickDeltaManager) -> {
                    class_746 player = class_310.method_1551().field_1724;
                    ClientEquippedPowerUpHandler.renderGui(context, player);
                    if (player == null) {
                        return;
                    }

                    // The in-boat HUD appears only while the player's vehicle from method_5854 is
                    // a class_1690.
                    if (player.method_5854() instanceof class_1690 boat) {
                        Hud.renderHudInBoat(context, tickDeltaManager, boat, player);
                    }
                    if (DOING_READY_CHECK) {
                        Hud.renderReadyCheck(context, player);
                    }
                    // All three scoreboards get the call every frame; each decides for itself
                    // whether to draw.
                    BbRacingScoreboard.renderScoreboard(context);
                    BbTtScoreboard.renderScoreboard(context);
                    BbSlitherScoreboard.renderScoreboard(context);
                    RaceResultsOverlay.render(context, tickDeltaManager, player);
                }
        );
        // The callback receives the ticked world; nothing here runs while field_1724 is null.
        ClientTickEvents.END_WORLD_TICK.register(context -> {
            if (class_310.method_1551().field_1724 == null) {
                return;
            }

            final boolean ridingBoat = class_310.method_1551().field_1724.method_5854() instanceof class_1690;

            // On the tick the player gets in, the perspective is set to field_26665 and BoatCam
            // boat mode is switched on if it is off; toggleBoatMode flips, so it is guarded by
            // isBoatMode.
            if (ridingBoat && !IN_BOAT_LAST_TICK) {
                class_310.method_1551().field_1690.method_31043(class_5498.field_26665);
                if (!BoatCamConfig.getConfig().isBoatMode()) {
                    BoatCamConfig.getConfig().toggleBoatMode();
                }
            }
            // On the tick the player gets out, the perspective goes back to field_26664; boat mode
            // is left as it is.
            if (!ridingBoat && IN_BOAT_LAST_TICK) {
                class_310.method_1551().field_1690.method_31043(class_5498.field_26664);
            }
            IN_BOAT_LAST_TICK = ridingBoat;

            // Rebuilt from scratch each tick on the same map instance, so a player who got out
            // drops out of the map and players not in a class_1690 are never present.
            BOATS_RIDING.clear();
            for (class_1657 worldPlayer : context.method_18456()) {
                if (worldPlayer.method_5854() instanceof class_1690 riddenBoat) {
                    BOATS_RIDING.put(worldPlayer.method_5667(), riddenBoat.method_5628());
                }
            }

            // Boats wait on their grid slots through race state 4.
            if (RACE_STATE == 4 && class_310.method_1551().field_1724.method_5854() instanceof class_1690 gridBoat) {
                // Overwritten on every state 4 tick, so after state 4 ends it holds the boat's
                // last position during it.
                LAST_START_GRID_POS = gridBoat.method_19538();
            }

            CACHE_DH_CHUNKS = class_310.method_1551().field_1724.method_6059(BodkinBoats.DH_GEN_EFFECT);

            // The camera system, horn and music advance once per world tick in this order, only
            // while a player exists.
            TrackCameraSystem.onTick();
            HornHandler.tick();
            MusicSystem.update(RACE_STATE, context, class_310.method_1551().field_1724);

            // Sound flags are consumed here, at most once per tick.
            if (TO_PLAY_LAUNCH_PAD_SOUND) {
                class_310.method_1551().method_1483().method_4873(class_1109.method_4758(
                        BodkinBoats.LAUNCH_PAD_SOUND, 1
                ));
                TO_PLAY_LAUNCH_PAD_SOUND = false;
            }
            if (TO_PLAY_SHIELD_BLOCK_SOUND) {
                class_310.method_1551().method_1483().method_4873(class_1109.method_4758(
                        class_3417.field_15150, 1
                ));
                TO_PLAY_SHIELD_BLOCK_SOUND = false;
            }
        });

        // Each custom entity type is tied to its renderer, and the model layers get their model
        // data, once at start.
        EntityRendererRegistry.register(BodkinBoats.FIREBALL_POWER_UP_ENTITY, FireballPowerUpEntityRenderer::new);
        EntityRendererRegistry.register(BodkinBoats.WALL_ENTITY, WallEntityRenderer::new);
        EntityRendererRegistry.register(BodkinBoats.ANIMATED_PROP_ENTITY, AnimatedPropEntityRenderer::new);
        EntityRendererRegistry.register(BodkinBoats.TOWABLE_ENTITY, TowableEntityRenderer::new);
        EntityModelLayerRegistry.registerModelLayer(MODEL_TOWABLE_LAYER, TowableEntityModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(MODEL_CAR_LAYER, CarModel::getTexturedModelData);
    }

    /**
     * Resets the track-scoped state named below to empty or default. Lists and the trail map are
     * replaced with new instances rather than cleared, so code holding an old one keeps its
     * contents.
     */
    public static void clearTrack() {
        // The report is saved first, before the race state it reads is reset, as the state -1
        // handling does.
        BbRacingScoreboard.saveRaceReport();
        RACE_STATE = -1;
        // Local time is used because no server timestamp is available here.
        RACE_STATE_TIMESTAMP = Instant.now().toEpochMilli();
        MAX_LAPS = -1;
        TO_SPIN_OUT = false;
        TO_PLAY_LAUNCH_PAD_SOUND = false;
        TO_PLAY_SHIELD_BLOCK_SOUND = false;
        // Tracker and scoreboard state held by other classes is cleared along with the statics
        // here.
        ClientCheckpointTracker.clear();
        ClientPowerUpCollectableTracker.clear();
        BbRacingScoreboard.clear();
        BbTtScoreboard.clear();
        BrsHandler.selfClear();
        ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP = null;

        POWER_UP_COLLECTABLE_SPAWNS = new ArrayList<>();
        STARTING_GRID_POSITIONS = new ArrayList<>();
        // Must match the MEDIA_ROOM field initializer.
        MEDIA_ROOM = new class_2338(
                0,
                -1000,
                0
        );
        TRACK_CAMERAS = new ArrayList<>();
        SLITHER_PAST_POSITIONS = new HashMap<>();

        // Sounds are stopped last, after all state has been reset.
        class_310.method_1551().method_1483().method_4881();
    }

    /**
     * 1 while the player has GHOST_EFFECT, otherwise 0.
     */
    public static float getGhostAmount(class_1657 player) {
        return player.method_6059(BodkinBoats.GHOST_EFFECT) ? 1.0f : 0.0f;
    }

    /**
     * The sound is looked up by its vanilla id on each call.
     */
    public static void playAnvilFallSound() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(
                class_3414.method_47908(class_2960.method_60655("minecraft", "block.anvil.fall")), 1
        ));
    }

    /**
     * The sound the server plays when a fireball or turtle spins a player out.
     */
    public static void playSpinOutSound() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(
                class_3417.field_15152.comp_349(), 1
        ));
    }

    /**
     * Adds pos to the boat's slither trail and drops the oldest points beyond score / 10, where
     * score is the rider's "score" (100 without a rider or that objective, as in MusicSystem).
     */
    public static void updateSlitherPositions(class_269 scoreboard, class_1690 boat, class_243 pos) {
        // Default 100 gives a cap of 10 points. The cap uses integer division: a score of 47 keeps
        // 4 points, and a score of 9 keeps none, so the point just added is dropped at once.
        int score = 100;
        class_266 objective = scoreboard.method_1170("score");
        if (objective != null && boat.method_31483() instanceof class_1657 player) {
            score = scoreboard.method_1180(player, objective).method_55409();
        }

        // Trails are keyed by boat entity id and created on first use; the clear slither tail
        // payload removes one, and clearTrack drops them all.
        Queue<class_243> trail = SLITHER_PAST_POSITIONS.computeIfAbsent(boat.method_5628(), id -> new ArrayDeque<>());
        trail.add(pos);
        // Polling from the head removes the oldest points first, so the trail keeps the newest
        // score / 10 positions.
        while (trail.size() > score / 10) {
            trail.poll();
        }
    }

    /**
     * Uniform-scale form; the same scale goes to all three axes.
     */
    public static void renderBlockOutline(WorldRenderContext worldRenderContext, class_2338 blockPos, float red, float green, float blue, float scale) {
        renderBlockOutline(worldRenderContext, blockPos, red, green, blue, scale, scale, scale);
    }

    /**
     * Draws a block's outline in world space. Subtracting the camera position makes block
     * coordinates usable as they are, and the -(scale - 1) / 2 offset keeps a scaled outline
     * centred on the block. Example scale 0.5: the offset is +0.25, so the box spans 0.25 to 0.75
     * inside the block.
     */
    public static void renderBlockOutline(WorldRenderContext worldRenderContext, class_2338 blockPos, float red, float green, float blue, float scaleX, float scaleY, float scaleZ) {
        // requireNonNull throws NullPointerException if the render context has no matrix stack.
        class_4587 matrixStack = Objects.requireNonNull(worldRenderContext.matrixStack());
        // Every transform below is undone by the pop at the end.
        matrixStack.method_22903();

        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        matrixStack.method_22904(
                -camera.method_19326().field_1352,
                -camera.method_19326().field_1351,
                -camera.method_19326().field_1350
        );

        // Depth test is on so outlines are hidden behind terrain.
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();

        // Translation comes before scaling so the offset is in whole-block units and the scale
        // acts from the shifted corner.
        matrixStack.method_46416(
                blockPos.method_10263() - ((scaleX-1) / 2),
                blockPos.method_10264() - ((scaleY-1) / 2),
                blockPos.method_10260() - ((scaleZ-1) / 2)
        );
        matrixStack.method_22905(
                scaleX,
                scaleY,
                scaleZ
        );

        // Draws the shape from class_259.method_1077() at offset 0 in the given colour with alpha
        // 1, through the consumer buffer for class_1921.method_23594().
        class_761.method_22983(
                worldRenderContext.matrixStack(),
                Objects.requireNonNull(worldRenderContext.consumers()).getBuffer(class_1921.method_23594()),
                class_259.method_1077(),
                0.0,
                0.0,
                0.0,
                red,
                green,
                blue,
                1.0f,
                false
        );

        // Depth test is left on and blend off afterwards, whatever they were before the call.
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        matrixStack.method_22909();
    }

    /**
     * World-space form: subtractCamera is true, so blockPos is taken as an absolute block
     * position.
     */
    public static void renderItem(WorldRenderContext worldRenderContext, class_2338 blockPos, class_1799 itemStack, float scale, float rotation) {
        renderItem(worldRenderContext, blockPos, itemStack, scale, rotation, true);
    }

    /**
     * Unpacks the render context and takes the point from blockPos.method_46558() for the general
     * form below.
     */
    public static void renderItem(WorldRenderContext worldRenderContext, class_2338 blockPos, class_1799 itemStack, float scale, float rotation, boolean subtractCamera) {
        renderItem(
                Objects.requireNonNull(worldRenderContext.matrixStack()),
                worldRenderContext.consumers(),
                worldRenderContext.world(),
                blockPos.method_46558(),
                itemStack,
                scale,
                rotation,
                subtractCamera
        );
    }

    /**
     * Unlike renderBlockOutline, no (scale-1)/2 offset is applied here, so the item is scaled
     * around the translated point. subtractCamera is for world positions; without it pos is
     * relative to the stack as given.
     */
    public static void renderItem(class_4587 matrixStack, class_4597 vertexConsumerProvider, class_638 world, class_243 pos, class_1799 itemStack, float scale, float rotation, boolean subtractCamera) {
        matrixStack.method_22903();

        if (subtractCamera) {
            class_4184 camera = class_310.method_1551().field_1773.method_19418();
            matrixStack.method_22904(
                    -camera.method_19326().field_1352,
                    -camera.method_19326().field_1351,
                    -camera.method_19326().field_1350
            );
        }
        // Translating before scaling keeps pos in unscaled units, and the item is then scaled
        // about that point.
        matrixStack.method_22904(
                pos.method_10216(),
                pos.method_10214(),
                pos.method_10215()
        );
        matrixStack.method_22905(scale, scale, scale);

        // rotation is in degrees about the class_7833.field_40716 axis, applied after scaling.
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(rotation));

        // The item is drawn with display context class_811.field_4318, light 255, overlay
        // class_4608.field_21444 and seed 0.
        class_310.method_1551().method_1480().method_23178(
                itemStack,
                class_811.field_4318,
                255,
                class_4608.field_21444,
                matrixStack,
                vertexConsumerProvider,
                world,
                0
        );

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        matrixStack.method_22909();
    }

    /**
     * World-space form: both the matrix stack and the consumers are required non-null, and the
     * band is drawn at blockPos.method_46558().
     */
    public static void renderPowerUpBand(WorldRenderContext worldRenderContext, class_2338 blockPos, int color, float rotation) {
        renderPowerUpBand(
                Objects.requireNonNull(worldRenderContext.matrixStack()),
                Objects.requireNonNull(worldRenderContext.consumers()),
                blockPos.method_46558(),
                color,
                rotation,
                true
        );
    }

    /**
     * Draws two tapered half-ring ribbons, each tilted 45 degrees and spinning at three times
     * rotation. Each covers bandCoverage of a full turn, so with 0.5 and 16 segments a ribbon
     * spans pi radians in steps of pi/16. The taper works out to sin(phi), so a ribbon has zero
     * height at both ends and its full 0.3 at phi = pi/2.
     */
    public static void renderPowerUpBand(class_4587 matrixStack, class_4597 vertexConsumerProvider, class_243 pos, int color, float rotation, boolean subtractCamera) {
        // The negative radius puts every point on the opposite side of the centre; the ring's size
        // is 1 before the 0.65 scale.
        float radius = -1;
        float maxBandHeight = 0.3f;
        int segments = 16;
        float bandCoverage = 0.50f;

        // Channels are divided by 256, not 255: 0x3366ff gives r = 51/256 ≈ 0.199, g = 102/256 ≈
        // 0.398 and b = 255/256 ≈ 0.996. Bits above the low 24 are masked off and alpha is fixed
        // at 0.9.
        float r = ((color & 0xff0000) >> 16) / 256.0f;
        float g = ((color & 0x00ff00) >> 8) / 256.0f;
        float b = (color & 0x0000ff) / 256.0f;
        float a = 0.9f;

        // The buffer comes from class_1921.method_51784() and is taken before the stack is pushed.
        class_4588 vertexConsumer = vertexConsumerProvider.getBuffer(class_1921.method_51784());

        matrixStack.method_22903();

        if (subtractCamera) {
            class_4184 camera = class_310.method_1551().field_1773.method_19418();
            matrixStack.method_22904(
                    -camera.method_19326().field_1352,
                    -camera.method_19326().field_1351,
                    -camera.method_19326().field_1350
            );
        }

        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        // Culling is off so the thin ribbon shows from both sides; it is turned back on before the
        // stack is popped.
        RenderSystem.disableCull();

        // The band sits 0.2 above pos and is shrunk to 0.65, so the ring's size becomes 0.65.
        matrixStack.method_22904(
                pos.method_10216(),
                pos.method_10214() + 0.2f,
                pos.method_10215()
        );
        matrixStack.method_22905(0.65f, 0.65f, 0.65f);

        // Two passes: pass 0 tilts about field_40714 and pass 1 about field_40718, and the second
        // spin is offset by 180 degrees so the two half-rings face opposite ways.
        for (int i = 0; i <= 1; i++) {
            matrixStack.method_22903();

            if (i == 0) {
                matrixStack.method_22907(class_7833.field_40714.rotationDegrees(45));
                matrixStack.method_22907(class_7833.field_40716.rotationDegrees(rotation * 3));
            }
            if (i == 1) {
                matrixStack.method_22907(class_7833.field_40718.rotationDegrees(45));
                matrixStack.method_22907(class_7833.field_40716.rotationDegrees(rotation * 3 + 180));
            }

            // The pose entry is read after each pass's rotations, so both the vertices and their
            // normals use that pass's transform.
            class_4587.class_4665 entry = matrixStack.method_23760();

            for (int segment = 0; segment < segments; ++segment) {
                // Example segment 4: phi1 = 2pi * 4/16 * 0.5 = pi/4 and phi2 = 5pi/16.
                float phi1 = (float) (2 * Math.PI * segment / segments * bandCoverage);
                float phi2 = (float) (2 * Math.PI * (segment + 1) / segments * bandCoverage);

                // The argument reduces to phi itself, since (phi * pi/2) / (0.5 * pi) = phi; at
                // phi = pi/4 the taper is about 0.707, giving a height of about 0.21.
                float taper1 = (float) Math.sin((phi1 * Math.PI / 2) / (bandCoverage * Math.PI));
                float taper2 = (float) Math.sin((phi2 * Math.PI / 2) / (bandCoverage * Math.PI));

                float bandHeight1 = maxBandHeight * taper1;
                float bandHeight2 = maxBandHeight * taper2;

                float x1 = radius * (float) Math.cos(phi1);
                float z1 = radius * (float) Math.sin(phi1);
                float y1 = -bandHeight1 / 2;

                float x2 = radius * (float) Math.cos(phi2);
                float z2 = radius * (float) Math.sin(phi2);
                float y2 = -bandHeight2 / 2;

                float x3 = x2;
                float z3 = z2;
                float y3 = bandHeight2 / 2;

                float x4 = x1;
                float z4 = z1;
                float y4 = bandHeight1 / 2;

                // Each segment is one quad: bottom at phi1, bottom at phi2, top at phi2, top at
                // phi1, with texture corners (0,1), (1,1), (1,0), (0,0) in that order.
                vertexConsumer.method_56824(entry, x1, y1, z1).method_22915(r, g, b, a).method_22913(0.0F, 1.0F).method_22922(0).method_60803(0).method_60831(entry, x1, y1, z1);
                vertexConsumer.method_56824(entry, x2, y2, z2).method_22915(r, g, b, a).method_22913(1.0F, 1.0F).method_22922(0).method_60803(0).method_60831(entry, x2, y2, z2);
                vertexConsumer.method_56824(entry, x3, y3, z3).method_22915(r, g, b, a).method_22913(1.0F, 0.0F).method_22922(0).method_60803(0).method_60831(entry, x3, y3, z3);
                vertexConsumer.method_56824(entry, x4, y4, z4).method_22915(r, g, b, a).method_22913(0.0F, 0.0F).method_22922(0).method_60803(0).method_60831(entry, x4, y4, z4);
            }

            matrixStack.method_22909();
        }

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        matrixStack.method_22909();
    }

    /**
     * A unit sphere round the origin, 16 stacks by 16 slices, the texture wrapped once round it,
     * drawn full bright.
     */
    public static void renderSphere(class_4587 matrixStack, class_4588 vertexConsumer) {
        // 16 by 16 gives 256 quads, or 1024 vertices per call. Every quad in the first and last
        // stack has two corners on a pole and so collapses to a triangle.
        int stacks = 16;
        int slices = 16;

        class_4587.class_4665 entry = matrixStack.method_23760();

        for (int stack = 0; stack < stacks; stack++) {
            for (int slice = 0; slice < slices; slice++) {
                // Counter-clockwise seen from outside, so the faces point outwards.
                sphereVertex(vertexConsumer, entry, stack, slice, stacks, slices);
                sphereVertex(vertexConsumer, entry, stack, slice + 1, stacks, slices);
                sphereVertex(vertexConsumer, entry, stack + 1, slice + 1, stacks, slices);
                sphereVertex(vertexConsumer, entry, stack + 1, slice, stacks, slices);
            }
        }
    }

    /**
     * Maps a grid corner to a point on the unit sphere: theta runs 0 to pi from +y down to -y, and
     * phi runs a full turn about y. Example stack 8, slice 4 of 16: theta = pi/2 and phi = pi/2,
     * giving (0, 0, 1) with texture coordinates (0.25, 0.5).
     */
    private static void sphereVertex(class_4588 vertexConsumer, class_4587.class_4665 entry, int stack, int slice, int stacks, int slices) {
        float theta = (float) (Math.PI * stack / stacks);
        float phi = (float) (2 * Math.PI * slice / slices);

        // On a unit sphere the position is also the normal.
        float x = (float) (Math.sin(theta) * Math.cos(phi));
        float y = (float) Math.cos(theta);
        float z = (float) (Math.sin(theta) * Math.sin(phi));

        vertexConsumer.method_56824(entry, x, y, z).method_22915(1.0f, 1.0f, 1.0f, 1.0f).method_22913((float) slice / slices, (float) stack / stacks).method_22922(class_4608.field_21444).method_60803(0xF000F0).method_60831(entry, x, y, z);
    }

    /**
     * Queues the view from cameraPos at pitch and yaw into the media room screen's frame buffer
     * (Immersive Portals draws it next frame), and draws that buffer as a screen centred on
     * screenPos: scale high, as wide as the buffer's aspect, turned rotation degrees about y.
     */
    public static void renderMediaRoomScreen(WorldRenderContext worldRenderContext, class_243 screenPos, float rotation, float scale, class_243 cameraPos, float pitch, float yaw) {
        class_746 player = class_310.method_1551().field_1724;
        // With no player or no Immersive Portals, nothing is queued or drawn.
        if (player == null || !OtherModsLoaded.isImmersivePortalsLoaded()) {
            return;
        }

        class_276 frameBuffer = TrackCameraRenderer.getMediaRoomScreenFrameBuffer();
        // The view matrix is built from pitch about x, then yaw about y, in radians, with no roll.
        TrackCameraRenderer.renderPortalTexture(
                player,
                cameraPos,
                new Matrix4f().rotationXYZ((float) Math.toRadians(pitch), (float) Math.toRadians(yaw), 0),
                frameBuffer,
                TrackCameraRenderer.mediaRoomScreenUuid
        );

        class_4587 matrixStack = Objects.requireNonNull(worldRenderContext.matrixStack());
        matrixStack.method_22903();

        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        matrixStack.method_22904(
                -camera.method_19326().field_1352,
                -camera.method_19326().field_1351,
                -camera.method_19326().field_1350
        );
        // The order is camera offset, then the screen position, then the turn about y, then the
        // scale, so the turn and the scale act about the screen's centre.
        matrixStack.method_22904(screenPos.field_1352, screenPos.field_1351, screenPos.field_1350);
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(rotation));
        matrixStack.method_22905(scale, scale, scale);

        // Half the buffer's aspect: if field_1482 is 1920 and field_1481 is 1080, halfWidth ≈
        // 0.889 and the quad is 1.78 wide by 1 high before scale.
        float halfWidth = (frameBuffer.field_1482 / (float) frameBuffer.field_1481) / 2;
        Matrix4f positionMatrix = matrixStack.method_23760().method_23761();

        RenderSystem.enableDepthTest();
        // The shader from class_757::method_34543 samples texture unit 0, which is bound to the
        // frame buffer's colour texture.
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, frameBuffer.method_30277());

        // The quad is built in its own buffer and drawn at once by class_286.method_43433, not
        // through the render context's consumers.
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // Counter-clockwise, so the screen faces +z before the turn. A frame buffer's texture
        // starts at the bottom row, so v is 0 along the lower edge.
        buffer.method_22918(positionMatrix, -halfWidth, 0.5f, 0).method_22913(0, 1).method_1336(255, 255, 255, 255);
        buffer.method_22918(positionMatrix, -halfWidth, -0.5f, 0).method_22913(0, 0).method_1336(255, 255, 255, 255);
        buffer.method_22918(positionMatrix, halfWidth, -0.5f, 0).method_22913(1, 0).method_1336(255, 255, 255, 255);
        buffer.method_22918(positionMatrix, halfWidth, 0.5f, 0).method_22913(1, 1).method_1336(255, 255, 255, 255);
        class_286.method_43433(buffer.method_60800());

        // The pop matches the push above; the shader and texture settings are not restored.
        matrixStack.method_22909();
    }

    /**
     * Called by WorldRendererMixin before each world layer is drawn; true would skip the layer.
     * No layer is skipped.
     */
    public static boolean onWorldRenderLayer(class_1921 renderLayer, double x, double y, double z, Matrix4f matrix4f, Matrix4f positionMatrix) {
        return false;
    }

    /**
     * Adds effect-driven extras around a rendered player, in the pose stack the caller supplies.
     */
    public static void onRenderPlayer(class_742 abstractClientPlayerEntity,
                                      float yaw,
                                      float tickDelta,
                                      class_4587 matrixStack,
                                      class_4597 vertexConsumerProvider,
                                      int light
    ) {
        // While the player has class_1294.field_5908, a fresh class_1545 entity is built on every
        // call and drawn half size, 1 up and 1.5 out, orbiting at four times the shared
        // collectable rotation.
        if (abstractClientPlayerEntity.method_6059(class_1294.field_5908)) {
            matrixStack.method_22903();

            // The entity lives only for this draw and is never added to the world; field_6012 is
            // set to 100 before drawing.
            class_1545 blazeEntity = new class_1545(class_1299.field_6099, abstractClientPlayerEntity.method_37908());
            blazeEntity.field_6012 = 100;

            matrixStack.method_22907(class_7833.field_40716.rotationDegrees(ClientPowerUpCollectableTracker.ROTATION * 4f));
            matrixStack.method_22904(0, 1, -1.5);
            matrixStack.method_22905(0.5f, 0.5f, 0.5f);
            class_310.method_1551().method_1561().method_3954(
                    blazeEntity,
                    0,
                    0,
                    0,
                    0,
                    0,
                    matrixStack,
                    vertexConsumerProvider,
                    light
            );

            matrixStack.method_22909();
        }

        // While the player has class_1294.field_5907, items are spaced 72 degrees apart round the
        // player, doubled in size and turned 180 degrees.
        if (abstractClientPlayerEntity.method_6059(class_1294.field_5907)) {
            float baseYaw = 0;
            // Subtracting the vehicle's interpolated yaw keeps the ring steady relative to the
            // vehicle as it turns; without a vehicle baseYaw stays 0.
            if (abstractClientPlayerEntity.method_5854() != null) {
                baseYaw = abstractClientPlayerEntity.method_5854().method_5705(tickDelta);
            }
            for (int i = 0; i <= 5; i++) {
                matrixStack.method_22903();

                matrixStack.method_22907(class_7833.field_40716.rotationDegrees(-baseYaw + (ClientPowerUpCollectableTracker.ROTATION * 4f + (i * 72f))));
                matrixStack.method_22904(0, 1.1, -1.2);
                matrixStack.method_22905(2, 2, 2);
                matrixStack.method_22907(class_7833.field_40716.rotationDegrees(180));
                class_310.method_1551().method_1480().method_23178(
                        new class_1799(class_1802.field_8255),
                        class_811.field_4318,
                        255,
                        class_4608.field_21444,
                        matrixStack,
                        vertexConsumerProvider,
                        abstractClientPlayerEntity.method_37908(),
                        0
                );

                matrixStack.method_22909();
            }
        }
    }

    /**
     * Overrides the camera in priority order: inside the media room box the media room camera
     * wins, otherwise during race state 4 with the focused entity in a vehicle the scripted sweep
     * runs, and otherwise the camera is left alone.
     */
    public static void modifyCamera(class_4184 camera, CameraInvoker cameraInvoker, class_1297 focusedEntity, float tickDelta) {
        class_310 client = class_310.method_1551();

        if (client.field_1724 == null) {
            return;
        }

        // The box is the block centre ±2.5 on each axis, the same space as the scale-5 MEDIA_ROOM
        // outline, and it applies only when the focused entity is a class_742 whose
        // method_31549().field_7478 is false.
        if (focusedEntity.method_23317() >= (BodkinBoatsClient.MEDIA_ROOM.method_10263() + 0.5f) - 2.5f
                && focusedEntity.method_23317() <= (BodkinBoatsClient.MEDIA_ROOM.method_10263() + 0.5f) + 2.5f
                && focusedEntity.method_23318() >= (BodkinBoatsClient.MEDIA_ROOM.method_10264() + 0.5f) - 2.5f
                && focusedEntity.method_23318() <= (BodkinBoatsClient.MEDIA_ROOM.method_10264() + 0.5f) + 2.5f
                && focusedEntity.method_23321() >= (BodkinBoatsClient.MEDIA_ROOM.method_10260() + 0.5f) - 2.5f
                && focusedEntity.method_23321() <= (BodkinBoatsClient.MEDIA_ROOM.method_10260() + 0.5f) + 2.5f
                && focusedEntity instanceof class_742 abstractClientPlayerEntity
                && !abstractClientPlayerEntity.method_31549().field_7478
        ) {
            // With no media room camera this branch does nothing, and because of the else the
            // state 4 sweep is not tried either.
            Optional<TrackCamera> trackCamera = BodkinBoatsClient.TRACK_CAMERAS.stream().filter(TrackCamera::getMediaRoom).findFirst();

            if (trackCamera.isPresent()) {
                // The perspective is forced to field_26665 and method_42448().method_41748(false)
                // is set before the camera is placed.
                class_310.method_1551().field_1690.method_31043(class_5498.field_26665);
                class_310.method_1551().field_1690.method_42448().method_41748(false);
                // +0.5 places the camera at the centre of the track camera's block.
                cameraInvoker.invokeSetPos(
                        trackCamera.get().getX() + 0.5f,
                        trackCamera.get().getY() + 0.5f,
                        trackCamera.get().getZ() + 0.5f
                );
                cameraInvoker.invokeSetRotation(
                        trackCamera.get().getYaw(),
                        trackCamera.get().getPitch()
                );
            }
        } else

        if (RACE_STATE == 4 && focusedEntity.method_5854() != null) {
            // Scripted camera sweep while race state 4 (countdown) is active
            long millsIn = Instant.now().toEpochMilli() - RACE_STATE_TIMESTAMP;

            // The perspective is forced for all of state 4, even after the sweep has ended.
            class_310.method_1551().field_1690.method_31043(class_5498.field_26665);

            // After 37871 ms the camera keeps its normal placement for the rest of state 4.
            if (millsIn > 37871.0) {
                return;
            }

            // scene1 covers 0 to 20245 ms and scene2 covers 20245 to about 30344 ms; between about
            // 30344 and 37871 ms neither runs. At exactly 20245 ms both run and scene2, applied
            // last, wins. Example 10000 ms: scene1 ≈ 0.494 and scene2 is negative.
            double scene1 = millsIn / (20245.0d);
            double scene2 = (millsIn - 20245.0d) / 10098.999862670897;

            if (scene1 >= 0 && scene1 <= 1) {
                // Boat mode is off for most of scene1 and switched on in its last 5%, after about
                // 19233 ms, so it is already on when scene2 starts.
                if (scene1 > 0.95f) {
                    if (!BoatCamConfig.getConfig().isBoatMode()) {
                        BoatCamConfig.getConfig().toggleBoatMode();
                    }
                } else {
                    if (BoatCamConfig.getConfig().isBoatMode()) {
                        BoatCamConfig.getConfig().toggleBoatMode();
                    }
                }

                // Yaw is the vehicle's yaw plus 180 and pitch is fixed at 2.
                cameraInvoker.invokeSetRotation(focusedEntity.method_5854().method_36454() + 180, (float)2);
                // Position is lerped between the previous and current tick positions by tickDelta,
                // 5 above the entity.
                cameraInvoker.invokeSetPos(
                        class_3532.method_16436(tickDelta, focusedEntity.field_6014, focusedEntity.method_23317()),
                        class_3532.method_16436(tickDelta, focusedEntity.field_6036, focusedEntity.method_23318()) + 5f,
                        class_3532.method_16436(tickDelta, focusedEntity.field_5969, focusedEntity.method_23321())
                );
                // The offset goes from (-50, 6) to (50, 1) as scene1 runs 0 to 1; at scene1 ≈
                // 0.494 it is about (-0.6, 3.53, 0).
                cameraInvoker.invokeMoveBy(
                        (float) ((scene1 * 100) - 50),
                        (float) ((scene1 * -5) + 6),
                        0
                );
            }

            if (scene2 >= 0 && scene2 <= 1) {
                if (!BoatCamConfig.getConfig().isBoatMode()) {
                    BoatCamConfig.getConfig().toggleBoatMode();
                }
                // Scaling by 1.05 and clamping makes the blend reach 1 at about 95% of scene2
                // (1/1.05 ≈ 0.952) and hold there. Example 25000 ms: scene2 ≈ 0.471, so the blend
                // is ≈ 0.494.
                scene2 = Math.clamp(scene2 * 1.05, 0, 1);
                // Height comes from getCameraY on the camera accessor rather than the fixed 5 used
                // in scene1.
                cameraInvoker.invokeSetPos(
                        class_3532.method_16436(tickDelta, focusedEntity.field_6014, focusedEntity.method_23317()),
                        class_3532.method_16436(tickDelta, focusedEntity.field_6036, focusedEntity.method_23318()) + ((CameraAccess) camera).getCameraY(),
                        class_3532.method_16436(tickDelta, focusedEntity.field_5969, focusedEntity.method_23321())
                );
                // Yaw and pitch blend from scene1's final view (vehicle yaw + 180, pitch 2) to the
                // focused entity's own interpolated yaw and pitch.
                cameraInvoker.invokeSetRotation(
                        (float) class_3532.method_16436(scene2, focusedEntity.method_5854().method_36454() + 180, focusedEntity.method_5705(tickDelta)),
                        (float) class_3532.method_16436(scene2, 2.0, focusedEntity.method_5695(tickDelta))
                );
                // The first offset blends from -20 to the negated value invokeClipToSpace returns
                // for 4.0, so scene2 ends at that distance.
                cameraInvoker.invokeMoveBy(
                        (float) class_3532.method_16436(scene2, -20.0, -cameraInvoker.invokeClipToSpace(4.0f)),
                        0,
                        0
                );
            }
        }
    }
}
