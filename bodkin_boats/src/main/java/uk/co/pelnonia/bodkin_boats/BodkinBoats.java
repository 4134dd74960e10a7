/*
 * Runs the server side of a boat racing game mode: it registers status effects, entity types,
 * sounds, commands and network payloads, and answers client reports such as checkpoints reached,
 * power-ups used, honks and lost shields. The race is a state machine held in shared static fields
 * (RACE_STATE, RACE_CLOCK, MAX_LAPS, RACE_STATE_TIMESTAMP) and advanced by the per-tick handler:
 * startRace begins a preload sweep over the checkpoints, startRacePt2 clears the world,
 * setRaceGrid spawns boats, and the countdown and go states follow. Every state change goes out
 * through broadcastRaceStatus. Track layout lives in the persistent StateSaverAndLoader, read on
 * demand, and the send and broadcast helpers push it to one joining player or to everyone.
 * Football, slither, package delivery, time trial and a nine-hole opening sequence branch off the
 * same tick loop, and helper methods probe blocks under boats, bounce colliding boats and rotate
 * offsets.
 */
package uk.co.pelnonia.bodkin_boats;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.context.CommandContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1311;
import net.minecraft.class_1472;
import net.minecraft.class_1481;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1545;
import net.minecraft.class_1634;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_274;
import net.minecraft.class_2783;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_5819;
import net.minecraft.class_5904;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8646;
import net.minecraft.class_9014;
import net.minecraft.class_9817;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import qouteall.imm_ptl.core.api.PortalAPI;
import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.DimensionalChunkPos;

import uk.co.pelnonia.bodkin_boats.ai.AiTrainingInstructions;
import uk.co.pelnonia.bodkin_boats.ai.BbPathfinding;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.TrainEvToBucket;
import uk.co.pelnonia.bodkin_boats.ai.train_find_racing_line.bills.TrainFindRacingLineBills;
import uk.co.pelnonia.bodkin_boats.blocks.BodkinBoatBlocks;
import uk.co.pelnonia.bodkin_boats.commands.AddBrsTriggerCommand;
import uk.co.pelnonia.bodkin_boats.commands.AddCheckpointCommand;
import uk.co.pelnonia.bodkin_boats.commands.AddPowerUpSpawnCommand;
import uk.co.pelnonia.bodkin_boats.commands.AddStartingGridPositionCommand;
import uk.co.pelnonia.bodkin_boats.commands.AddTrackCameraCommand;
import uk.co.pelnonia.bodkin_boats.commands.BoatCommand;
import uk.co.pelnonia.bodkin_boats.commands.BroadcastRaceResultsCommand;
import uk.co.pelnonia.bodkin_boats.commands.ConfigureBbNetworkingCommand;
import uk.co.pelnonia.bodkin_boats.commands.EndRaceCommand;
import uk.co.pelnonia.bodkin_boats.commands.EndReadyCheckCommand;
import uk.co.pelnonia.bodkin_boats.commands.GivePowerUpCommand;
import uk.co.pelnonia.bodkin_boats.commands.MoveCheckpointCommand;
import uk.co.pelnonia.bodkin_boats.commands.NineHoleCloseCommand;
import uk.co.pelnonia.bodkin_boats.commands.NineHoleOpenCommand;
import uk.co.pelnonia.bodkin_boats.commands.PreviewRaceResultsCommand;
import uk.co.pelnonia.bodkin_boats.commands.RemoveBrsTriggerCommand;
import uk.co.pelnonia.bodkin_boats.commands.RemoveCheckpointCommand;
import uk.co.pelnonia.bodkin_boats.commands.RemoveTrackCameraCommand;
import uk.co.pelnonia.bodkin_boats.commands.SetBoatColorCommand;
import uk.co.pelnonia.bodkin_boats.commands.SetGlobalBrsRecoverYCommand;
import uk.co.pelnonia.bodkin_boats.commands.SetMediaRoomCommand;
import uk.co.pelnonia.bodkin_boats.commands.SetMediaRoomScreenCommand;
import uk.co.pelnonia.bodkin_boats.commands.SetMusicSetCommand;
import uk.co.pelnonia.bodkin_boats.commands.SetStartingRotationCommand;
import uk.co.pelnonia.bodkin_boats.commands.SetTimeTrialCommand;
import uk.co.pelnonia.bodkin_boats.commands.SetTrackMessageCommand;
import uk.co.pelnonia.bodkin_boats.commands.SetTrackNameCommand;
import uk.co.pelnonia.bodkin_boats.commands.SmallBoatCommand;
import uk.co.pelnonia.bodkin_boats.commands.SpawnPowerUpCommand;
import uk.co.pelnonia.bodkin_boats.commands.SpectatorCommand;
import uk.co.pelnonia.bodkin_boats.commands.SpinOutCommand;
import uk.co.pelnonia.bodkin_boats.commands.StartRaceCommand;
import uk.co.pelnonia.bodkin_boats.commands.StartReadyCheckCommand;
import uk.co.pelnonia.bodkin_boats.commands.TrackCommand;
import uk.co.pelnonia.bodkin_boats.commands.TrainEvToBucketStateTestCommand;
import uk.co.pelnonia.bodkin_boats.commands.TrainFindRacingLineBillsCommand;
import uk.co.pelnonia.bodkin_boats.commands.UnBeeCommand;
import uk.co.pelnonia.bodkin_boats.commands.SpawnCommand;
import uk.co.pelnonia.bodkin_boats.commands.CloseForNextServerCommand;
import uk.co.pelnonia.bodkin_boats.commands.argumentTypes.PowerUpArgumentType;
import uk.co.pelnonia.bodkin_boats.effects.DhGenEffect;
import uk.co.pelnonia.bodkin_boats.effects.GhostEffect;
import uk.co.pelnonia.bodkin_boats.effects.InversionEffect;
import uk.co.pelnonia.bodkin_boats.effects.LoadingScreenEffect;
import uk.co.pelnonia.bodkin_boats.effects.NoGlidingEffect;
import uk.co.pelnonia.bodkin_boats.effects.ReadyEffect;
import uk.co.pelnonia.bodkin_boats.effects.ShieldEffect;
import uk.co.pelnonia.bodkin_boats.effects.SpectatorCamEffect;
import uk.co.pelnonia.bodkin_boats.effects.VexingEffect;
import uk.co.pelnonia.bodkin_boats.effects.WarpEffect;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.AnimatedPropEntity;
import uk.co.pelnonia.bodkin_boats.entities.fireball_power_up.FireballPowerUpEntity;
import uk.co.pelnonia.bodkin_boats.entities.towable.TowableEntity;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;
import uk.co.pelnonia.bodkin_boats.items.BodkinBoatItems;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.misc.OtherModsLoaded;
import uk.co.pelnonia.bodkin_boats.misc.PitchAndYaw;
import uk.co.pelnonia.bodkin_boats.misc.RgbColor;
import uk.co.pelnonia.bodkin_boats.network.BoatColorPayload;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatConfigPayload;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.network.BrsTriggersPayload;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayload;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayloadS2C;
import uk.co.pelnonia.bodkin_boats.network.CheckpointsPayload;
import uk.co.pelnonia.bodkin_boats.network.ClearSlitherTailPayloadS2C;
import uk.co.pelnonia.bodkin_boats.network.DoingReadyCheckPayload;
import uk.co.pelnonia.bodkin_boats.network.GivePowerUpPayload;
import uk.co.pelnonia.bodkin_boats.network.HonkPayload;
import uk.co.pelnonia.bodkin_boats.network.LostShieldPayload;
import uk.co.pelnonia.bodkin_boats.network.MediaRoomPayload;
import uk.co.pelnonia.bodkin_boats.network.MovingPlatformsPayload;
import uk.co.pelnonia.bodkin_boats.network.PowerUpCollectablePayload;
import uk.co.pelnonia.bodkin_boats.network.PowerUpCollectableSpawnsPayload;
import uk.co.pelnonia.bodkin_boats.network.RaceStatePayload;
import uk.co.pelnonia.bodkin_boats.network.RanIntoSnakePayload;
import uk.co.pelnonia.bodkin_boats.network.RemovePowerUpCollectablePayload;
import uk.co.pelnonia.bodkin_boats.network.SpawnExperiencePayload;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;
import uk.co.pelnonia.bodkin_boats.network.StartingGridPositionsPayload;
import uk.co.pelnonia.bodkin_boats.network.SubmitTtTimePayload;
import uk.co.pelnonia.bodkin_boats.network.TimeSyncPayload;
import uk.co.pelnonia.bodkin_boats.network.ToTrackPayload;
import uk.co.pelnonia.bodkin_boats.network.TowableEntityPayload;
import uk.co.pelnonia.bodkin_boats.network.TrackCamerasPayload;
import uk.co.pelnonia.bodkin_boats.network.UnBeePayload;
import uk.co.pelnonia.bodkin_boats.network.UsedPowerUpPayload;
import uk.co.pelnonia.bodkin_boats.network.ViewRaceResultsPayload;
import uk.co.pelnonia.bodkin_boats.physics.BoatPhysics;
import uk.co.pelnonia.bodkin_boats.track.BbDatabase;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;
import uk.co.pelnonia.bodkin_boats.track.CheckpointReachedKeyModel;
import uk.co.pelnonia.bodkin_boats.track.HonkData;
import uk.co.pelnonia.bodkin_boats.track.HornHandler;
import uk.co.pelnonia.bodkin_boats.track.PowerUpCollectable;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;
import uk.co.pelnonia.bodkin_boats.track.ReadyCommand;
import uk.co.pelnonia.bodkin_boats.track.ResetCommand;
import uk.co.pelnonia.bodkin_boats.track.TrackCamera;

/**
 * Every field is a mutable static shared by the network receivers, the tick handler and the
 * command classes, so it should only be touched on the server thread; most receivers below hop
 * onto that thread with server.execute before they read or write it.
 */
public class BodkinBoats implements ModInitializer{
    /**
     * Namespace for every id registered below and the key under which StateSaverAndLoader is
     * stored; the static initialisers read it while the class loads, so it must hold its value
     * before any of them run.
     */
    public static String MOD_ID = "bodkin_boats";
    /**
     * Filled from the loader metadata at the top of onInitialize and empty until then.
     */
    public static String MOD_VERSION = "";
    /**
     * When true, spawnPowerUpCollectables places question-mark collectables instead of a random
     * PowerUpType; on the package delivery track LEAD is used whatever this flag says.
     */
    public static boolean QUESTION_MARK_POWER_UPS = true;
    public static boolean LOADED_MAIN_MENU_ONCE = false;

    /**
     * Refreshed from NtpTimeSync.getTrueTime at the start of every server tick, so all code
     * running in one tick shares a single clock reading.
     */
    public static long TICK_TIME_STAMP = 0;
    /**
     * Counts ticks only while RACE_STATE is 7 on a dedicated server; it goes back to 0 each time
     * it reaches 1200 and the empty-server check runs.
     */
    public static int TIME_TRIAL_CHECK_ANYONE_ONLINE_TICK_COUNTER = 0;

    /**
     * These effects are registered in static initialisers, so the holders exist as soon as the
     * class loads, before onInitialize runs, and the receivers and tick handler below can use them
     * directly.
     */
    public static final class_6880<class_1291> INVERSION_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "inversion"), new InversionEffect());
    public static final class_6880<class_1291> WARP_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "warp"), new WarpEffect());
    public static final class_6880<class_1291> SHIELD_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "shield"), new ShieldEffect());
    public static final class_6880<class_1291> SPECTATOR_CAM_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "spectator_cam"), new SpectatorCamEffect());
    public static final class_6880<class_1291> DH_GEN_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "dh_gen"), new DhGenEffect());
    public static final class_6880<class_1291> NO_GLIDING_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "no_gliding"), new NoGlidingEffect());
    /**
     * LOADING_SCREEN_EFFECT and GHOST_EFFECT are the only effects built with method_55649(15)
     * before registration; the rest are registered as constructed.
     */
    public static final class_6880<class_1291> LOADING_SCREEN_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "loading_screen"), new LoadingScreenEffect().method_55649(15));
    public static final class_6880<class_1291> VEXING_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "vexing"), new VexingEffect());
    public static final class_6880<class_1291> GHOST_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "ghost"), new GhostEffect().method_55649(15));
    public static final class_6880<class_1291> READY_EFFECT = class_2378.method_47985(class_7923.field_41174, class_2960.method_60655(MOD_ID, "ready"), new ReadyEffect());

    /**
     * Sound fields stay null until onInitialize registers them, so anything that plays them must
     * run after initialisation.
     */
    public static class_3414 MAIN_MENU_MUSIC;
    public static class_3414 LARGE_COLLISION_SOUND;
    public static class_3414 SMALL_COLLISION_SOUND;
    public static class_3414 COUNTDOWN_SOUND;
    public static class_3414 COUNTDOWN_MANIC_MINE_SOUND;
    public static class_3414 COUNTDOWN_SLITHER_SOUND;
    public static class_3414 COUNTDOWN_FOOTBALL_SOUND;
    public static class_3414 GO_SOUND;
    public static class_3414 QUESTION_MARK_SPIN_END_SOUND;
    public static class_3414 HONK_SOUND;
    public static class_3414 HOT_POTATO_TICK_1_SOUND;
    public static class_3414 HOT_POTATO_TICK_2_SOUND;
    public static class_3414 HOT_POTATO_TICK_3_SOUND;
    public static class_3414 HOT_POTATO_TICK_4_SOUND;
    public static class_3414 LAUNCH_PAD_SOUND;

    /**
     * Live list of floating collectables. The spawn helpers add to it, a client hit report removes
     * entries by position, and world unload, race part two and the time-trial reset clear it; each
     * add or remove is mirrored to clients through the broadcast helpers.
     */
    public static List<PowerUpCollectable> SPAWNED_POWER_UP_COLLECTABLES = new ArrayList<>();
    /**
     * Maps (player UUID, name, lap, checkpoint) to the timestamp the client reported, so a
     * repeated report with the same key overwrites the earlier time. setRaceIdle and setRaceGrid
     * replace it with a fresh map, and getP1 and sendPlayersReachedCheckpoints read it.
     */
    public static Map<CheckpointReachedKeyModel, Long> CHECKPOINTS_REACHED = new HashMap<>();

    /**
     * Finishing position counter: each announced finisher increments it first, so the first
     * finisher reads P1; reset to 0 by setRaceIdle and setRaceGrid.
     */
    public static int PLAYERS_FINISHED = 0;
    /**
     * Holding area keyed by trimmed display name with the client finish timestamp; the tick
     * handler drains at most one entry per tick, oldest first, once it is more than 500 ms old.
     */
    public static Map<String, Long> PLAYERS_RECENTLY_FINISHED = new HashMap<>();

    /**
     * Incremented once per resetPlayer call.
     */
    public static int RESET_COUNTER = 0;

    public static float ACACIA_BOAT_SCALE = 0.2f;
    public static class_243 ACACIA_BOAT_PASSENGER_OFFSET = new class_243(0.0, -0.5, 0.0);
    public static float ACACIA_BOAT_SPEED_SCALE = 0.5f;
    public static float ACACIA_BOAT_FRICTION_SCALE = 0.97f;

    /**
     * Both training objects are null unless training runs; the tick handler only calls onTick on a
     * non-null one, and world load and unload interrupt the old training thread before replacing
     * or clearing it.
     */
    public static TrainEvToBucket TRAIN_EV_TO_BUCKET = null;
    public static TrainFindRacingLineBills TRAIN_FIND_RACING_LINE_BILLS = null;

    /**
     * Entity types are registered while the class loads, each with spawn group field_17715 and a
     * size from method_18385; the fireball type is instantiated by the FIREBALL power-up branch
     * and the towable type by the package delivery spawner.
     */
    public static final class_1299<FireballPowerUpEntity> FIREBALL_POWER_UP_ENTITY = class_2378.method_10230(
        class_7923.field_41177,
        class_2960.method_60655(MOD_ID, "fireball_power_up_entity"),
        FabricEntityTypeBuilder.<FireballPowerUpEntity>create(class_1311.field_17715, FireballPowerUpEntity::new)
            .dimensions(class_4048.method_18385(0.5F, 0.5F)).build()
    );

    public static final class_1299<WallEntity> WALL_ENTITY = class_2378.method_10230(
        class_7923.field_41177,
        class_2960.method_60655(MOD_ID, "wall_entity"),
        FabricEntityTypeBuilder.<WallEntity>create(class_1311.field_17715, WallEntity::new)
            .dimensions(class_4048.method_18385(1f, 1f)).build()
    );

    public static final class_1299<AnimatedPropEntity> ANIMATED_PROP_ENTITY = class_2378.method_10230(
        class_7923.field_41177,
        class_2960.method_60655(MOD_ID, "animated_prop"),
        FabricEntityTypeBuilder.<AnimatedPropEntity>create(class_1311.field_17715, AnimatedPropEntity::new)
            .dimensions(class_4048.method_18385(1f, 1f)).build()
    );

    public static final class_1299<TowableEntity> TOWABLE_ENTITY = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655(MOD_ID, "towable"),
            FabricEntityTypeBuilder.<TowableEntity>create(class_1311.field_17715, TowableEntity::new)
                    .dimensions(class_4048.method_18385(1.5F, 1f)).build()
    );

    /**
     * RACE_STATE values as this class uses them: -1 idle, 4 on the grid, 3/2/1 countdown, 0
     * racing, 5 and 6 the music set 9 walk-in sequence, 7 time trial, 8 football, 9 football
     * between goals, 10 slither, 11 package delivery. MAX_LAPS doubles as the goal target in
     * football, and RACE_CLOCK is -1 when no start sequence is running, otherwise a tick count
     * from startRace.
     */
    public static int RACE_STATE = -1;
    public static int MAX_LAPS = -1;
    public static int RACE_CLOCK = -1;

    /**
     * Drive the preload sweep that teleports signed-up players through the checkpoints while
     * RACE_CLOCK is held at 2; startRace seeds the clock at -10 and the index at 0.
     */
    public static int PRELOAD_TRACK_INDEX = 0;
    public static int PRELOAD_TRACK_CLOCK = 0;

    /**
     * NTP time of the last state change; it is sent to clients with the state and marks the start
     * of the ten-minute game in states 10 and 11.
     */
    public static long RACE_STATE_TIMESTAMP = -1;

    /**
     * Sent with every race status packet; startRace clears it.
     */
    public static boolean DOING_READY_CHECK = false;

    /**
     * Edge length in blocks of the cube around state.mediaRoom in which a player counts as not
     * signed up; playerSignedUp allows half of it, 2.5 blocks, each side of the block centre.
     */
    public static final int MEDIA_ROOM_SIZE = 5;

    /**
     * Fixed UUID of the player the music set 9 sequence waits for; the lookup returns null while
     * that player is offline and every use checks for that.
     */
    public static final UUID FORHEAD_UUID = UUID.fromString("00000000-0000-4000-8000-000000000001");
    /**
     * When the player with FORHEAD_UUID comes within 2 blocks of this point in state 5, the
     * nine-hole sequence starts; the point lies inside the x 578..590, z 1190..1223 area that
     * openNineHole and closeNineHole rewrite.
     */
    public static final class_243 OPEN_NINE_HOLE_TRIGGER_POS = new class_243(583, 56, 1206);

    /**
     * Runs once at mod load in a fixed order: version and NTP sync first, whose failures abort
     * loading, then optional AI training, payload types with their receivers, sounds, commands and
     * the event hooks; the hook lambdas only run later, after everything here is registered.
     */
    @Override
    public void onInitialize() {
        // Loading stops with an exception rather than carrying on with an empty MOD_VERSION when
        // the loader cannot find this mod's own container.
        if(!FabricLoader.getInstance().getModContainer(MOD_ID).isPresent()){
            throw new RuntimeException("(BodkinBoats) Can't get version of self!");
        }
        MOD_VERSION = FabricLoader.getInstance().getModContainer(MOD_ID).get().getMetadata().getVersion().toString();

        // Any failure of NtpTimeSync.init becomes a RuntimeException that stops initialisation;
        // every race timestamp below comes from getTrueTime.
        try {
            NtpTimeSync.init();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // getAiTrainingInstructions returns null when the JSON file is missing or unparsable, so a
        // normal server skips this block; only mode TRAIN_EV_TO_BUCKET starts work, passing
        // intVal1 and intVal2 to train.
        final AiTrainingInstructions aiTrainingInstructions = getAiTrainingInstructions();
        if(aiTrainingInstructions != null){
            if(Objects.equals(aiTrainingInstructions.mode, "")){
                System.out.println("AI training instructions have no mode set");
            }
            else if(Objects.equals(aiTrainingInstructions.mode, "TRAIN_EV_TO_BUCKET")){
                TRAIN_EV_TO_BUCKET = new TrainEvToBucket(false);
                TRAIN_EV_TO_BUCKET.train(aiTrainingInstructions.intVal1, aiTrainingInstructions.intVal2, true);
            }
            else{
                System.out.println("AI training instructions have invalid mode");
            }
        }

        // Each payload id is registered for the direction it travels; BodkinBoatPayload,
        // TowableEntityPayload and RemovePowerUpCollectablePayload are registered in both playC2S
        // and playS2C, so the same codec serves both ways, and receivers exist only for the C2S
        // ids.
        PayloadTypeRegistry.playC2S().register(BodkinBoatPayload.PACKET_ID, BodkinBoatPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
                BodkinBoatPayload.PACKET_ID,
                (payload, context) -> BodkinBoatPayload.onServerReceive(payload, context)
        );
        PayloadTypeRegistry.playS2C().register(BodkinBoatPayload.PACKET_ID, BodkinBoatPayload.CODEC);

        PayloadTypeRegistry.playC2S().register(TowableEntityPayload.PACKET_ID, TowableEntityPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
            TowableEntityPayload.PACKET_ID,
            (payload, context) -> TowableEntityPayload.onServerReceive(payload, context)
        );
        PayloadTypeRegistry.playS2C().register(TowableEntityPayload.PACKET_ID, TowableEntityPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(BodkinBoatConfigPayload.PACKET_ID, BodkinBoatConfigPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(CheckpointsPayload.PACKET_ID, CheckpointsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BrsTriggersPayload.PACKET_ID, BrsTriggersPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PowerUpCollectablePayload.PACKET_ID, PowerUpCollectablePayload.CODEC);

        PayloadTypeRegistry.playC2S().register(RemovePowerUpCollectablePayload.PACKET_ID, RemovePowerUpCollectablePayload.CODEC);
        // A positive entityId means the client hit an entity, acted on only when it is a
        // class_1688; zero or below means a floating collectable identified purely by its block
        // position.
        ServerPlayNetworking.registerGlobalReceiver(
            RemovePowerUpCollectablePayload.PACKET_ID,
            (payload, context) -> context.server().execute(() -> {
                if (payload.entityId() > 0) {
                    final class_1297 entity = context.server().method_30002().method_8469(payload.entityId());
                    if (entity instanceof class_1688) {
                        // Ran in to a minecart - play particles and remove it
                        for (int i = 0; i < 10; i++) {
                            // Each of the 10 particles adds a method_43058 sample from the world
                            // random to a base offset of -0.5 on x and z and -0.1 on y around the
                            // entity position, spreading them around it.
                            context.server().method_30002().method_14199(
                                    class_2398.field_46763,
                                    entity.method_19538().field_1352 - 0.5 + context.server().method_30002().field_9229.method_43058(),
                                    entity.method_19538().field_1351 - 0.1 + context.server().method_30002().field_9229.method_43058(),
                                    entity.method_19538().field_1350 - 0.5 + context.server().method_30002().field_9229.method_43058(),
                                    1, 0, 0, 0, 1
                            );
                        }
                        entity.method_5768();
                    }
                } else {
                    // Hit floating power up
                    SPAWNED_POWER_UP_COLLECTABLES.removeIf(y -> y.pos.equals(payload.pos()));
                    broadcastPowerUpCollectableRemoved(context.server(), payload.pos());
                }
            })
        );
        PayloadTypeRegistry.playS2C().register(RemovePowerUpCollectablePayload.PACKET_ID, RemovePowerUpCollectablePayload.CODEC);

        PayloadTypeRegistry.playC2S().register(CheckpointReachedPayload.PACKET_ID, CheckpointReachedPayload.CODEC);
        // With MAX_LAPS 3, lap 4 is the finish lap and accepts only checkpoint 0 or 1; lap 4
        // checkpoint 2 and anything on lap 5 fail the test and are ignored without a reply.
        ServerPlayNetworking.registerGlobalReceiver(
            CheckpointReachedPayload.PACKET_ID,
            (payload, context) -> context.server().execute(() -> {
                // Only accept checkpoints from signed up players during a race with a valid lap
                if(
                    RACE_STATE == 0 && playerSignedUp(context.player(), context.server())
                    &&
                    payload.lap() <= MAX_LAPS + 1
                    &&
                    (payload.lap() != MAX_LAPS + 1 || payload.checkpoint() <= 1)
                ){
                    // The key carries lap and checkpoint, so each lap and checkpoint pair is
                    // stored once per player; the stored time comes from the client payload, not
                    // from the server clock.
                    CheckpointReachedKeyModel key = new CheckpointReachedKeyModel(context.player().method_5667(), context.player().method_7334().getName(), payload.lap(), payload.checkpoint());
                    CHECKPOINTS_REACHED.put(key, payload.timestamp());
                    // The report goes back to every player, the sender included, with the entity
                    // id of the sender's vehicle when it is a class_1690 and -1 otherwise.
                    broadcastPlayerReachedCheckpoint(context.server(), new CheckpointReachedPayloadS2C(
                        context.player().method_5845(),
                        context.player().method_7334().getName(),
                        payload.lap(),
                        payload.checkpoint(),
                        payload.timestamp(),
                        context.player().method_5854() instanceof class_1690 ? Objects.requireNonNull(context.player().method_5854()).method_5628() : -1
                    ));

                    // Finished
                    if(payload.lap() > MAX_LAPS){
                        // A finish is only queued here under the trimmed name from
                        // method_10858(32); the tick handler announces finishers in timestamp
                        // order.
                        PLAYERS_RECENTLY_FINISHED.put(
                                context.player().method_5477().method_10858(32).trim(),
                                payload.timestamp()
                        );

                        // Unleash the boat and everything leashed to the player or the boat
                        final class_1690 finishedBoat = context.player().method_5854() instanceof class_1690 ? (class_1690)context.player().method_5854() : null;
                        // The finished boat's own lead is detached first, then every entity in the
                        // world from method_30002 is scanned for class_9817 leashables whose
                        // holder id matches the player or the boat, and those are detached too.
                        if(finishedBoat != null){
                            finishedBoat.method_5932(true, false);
                            for (final class_1297 entity : context.server().method_30002().method_27909()) {
                                if(entity instanceof class_9817 leashable){
                                    final class_1297 lh = leashable.method_60952();
                                    if(lh != null && (lh.method_5628() == context.player().method_5628() || lh.method_5628() == finishedBoat.method_5628())){
                                        leashable.method_5932(true, false);
                                    }
                                }
                            }
                        }
                        // The reminder goes to one player found by a fixed UUID and is skipped
                        // when that player is offline.
                        class_3222 bill = context.server().method_3760().method_14602(UUID.fromString("00000000-0000-4000-8000-000000000002"));
                        if(bill != null) {
                            bill.method_43496(class_2561.method_30163("Don't forget to end the race when the last player finishes"));
                        }

                        // The finish sound plays at the player's position, then warp, inversion,
                        // vexing, shield and ghost are removed so none of them lasts past the
                        // line.
                        context.player().method_37908().method_47967(null, context.player().method_23317(), context.player().method_23318(), context.player().method_23321(), class_3417.field_14709, class_3419.field_15248, 1f, 1f, 0L);
                        context.player().method_6016(WARP_EFFECT);
                        context.player().method_6016(INVERSION_EFFECT);
                        context.player().method_6016(VEXING_EFFECT);
                        context.player().method_6016(SHIELD_EFFECT);
                        context.player().method_6016(GHOST_EFFECT);
                    }
                }
            })
        );

        PayloadTypeRegistry.playS2C().register(RaceStatePayload.PACKET_ID, RaceStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DoingReadyCheckPayload.PACKET_ID, DoingReadyCheckPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(MediaRoomPayload.PACKET_ID, MediaRoomPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrackCamerasPayload.PACKET_ID, TrackCamerasPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PowerUpCollectableSpawnsPayload.PACKET_ID, PowerUpCollectableSpawnsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StartingGridPositionsPayload.PACKET_ID, StartingGridPositionsPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(CheckpointReachedPayloadS2C.PACKET_ID, CheckpointReachedPayloadS2C.CODEC);

        PayloadTypeRegistry.playS2C().register(ViewRaceResultsPayload.PACKET_ID, ViewRaceResultsPayload.CODEC);

        // Honoured only in state 10; the orb is built at the client-given coordinates with the
        // client-given amount in the world from method_30002.
        PayloadTypeRegistry.playC2S().register(SpawnExperiencePayload.PACKET_ID, SpawnExperiencePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
            SpawnExperiencePayload.PACKET_ID,
            (payload, context) -> {
                if (RACE_STATE == 10) {
                    final class_1303 experienceBottleEntity = new class_1303(
                            context.server().method_30002(),
                            payload.x(),
                            payload.y(),
                            payload.z(),
                            payload.amount()
                    );
                    context.server().method_30002().method_8649(experienceBottleEntity);
                }
            }
        );


        PayloadTypeRegistry.playC2S().register(RanIntoSnakePayload.PACKET_ID, RanIntoSnakePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ClearSlitherTailPayloadS2C.PACKET_ID, ClearSlitherTailPayloadS2C.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
                RanIntoSnakePayload.PACKET_ID,
                (payload, context) -> {
                    // Crashing into another snake gives 200 ticks of ghost before the score
                    // penalty.
                    context.player().method_6092(new class_1293(GHOST_EFFECT, 200));

                    int score = 0;
                    // The stored score becomes max(score / 2, 100) with integer division: 1000
                    // becomes 500 and the message reports dropping 500 points; no lower value than
                    // 100 is ever written here.
                    final class_266 scoreObjectiveValue = context.server().method_3845().method_1170("score");
                    if (scoreObjectiveValue instanceof class_266 scoreboardObjective) {
                        score = context.player().method_7327().method_1180(context.player(), scoreboardObjective).method_55409();
                        context.player().method_7327().method_1180(context.player(), scoreboardObjective).method_55410(Math.max(score / 2, 100));
                    }

                    context.server().method_3760().method_43514(class_2561.method_30163(
                            context.player().method_5477().method_10858(32).trim() + " crashed in to " + payload.ranInTo() + ", dropping " + (score / 2) + " points!"
                    ).method_36136(class_2583.field_24360.method_36139(16724804)).getFirst(), false);

                    // Clear the slither tail
                    final class_1297 vehicle = context.player().method_5854();
                    // The tail-clear packet goes to every online player, carrying the player id,
                    // the trimmed name and the boat id, and is sent only when the player rides a
                    // class_1690.
                    if (vehicle instanceof class_1690 boatEntity) {
                        for (class_3222 serverPlayerEntity : context.server().method_3760().method_14571()) {
                            ServerPlayNetworking.send(serverPlayerEntity, new ClearSlitherTailPayloadS2C(
                                    context.player().method_5845(), context.player().method_5477().method_10858(32).trim(), boatEntity.method_5628()
                            ));
                        }
                    }
                }
        );

        PayloadTypeRegistry.playS2C().register(GivePowerUpPayload.PACKET_ID, GivePowerUpPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UsedPowerUpPayload.PACKET_ID, UsedPowerUpPayload.CODEC);
        // Nothing happens when the player controls no vehicle (method_49694 null) or the vehicle
        // is not a class_1690; otherwise the power-up's sound plays first, then exactly one type
        // branch runs.
        ServerPlayNetworking.registerGlobalReceiver(
            UsedPowerUpPayload.PACKET_ID,
            (payload, context) -> context.server().execute(() -> {
                // The client string is turned into a PowerUpType before any checks; getSound is
                // called on the result for every type.
                final PowerUpType powerUpType = PowerUpType.fromString(payload.powerUp());
                final class_1297 controllingVehicle = context.player().method_49694();

                if(controllingVehicle == null){
                    return;
                }

                if(controllingVehicle instanceof class_1690 boatEntity) {
                    context.player().method_37908().method_47967(null, context.player().method_23317(), context.player().method_23318(), context.player().method_23321(), powerUpType.getSound(), class_3419.field_15248, 1f, 1f, 0L);

                    if(powerUpType == PowerUpType.FIREBALL){
                        // method_5883 may return null, in which case no fireball appears; the
                        // owner is the player who used the power-up.
                        final FireballPowerUpEntity fireballPowerUpEntity = FIREBALL_POWER_UP_ENTITY.method_5883(context.player().method_37908());
                        if (fireballPowerUpEntity != null) {
                            fireballPowerUpEntity.owner = context.player();

                            // Exactly four custom bytes are read as one big-endian int entity id,
                            // the ByteBuffer default order; any other length, or an id with no
                            // entity, leaves the fireball without a target.
                            if(payload.customBytes().length == 4){
                                final ByteBuffer byteBuffer = ByteBuffer.wrap(payload.customBytes());
                                final int entityId = byteBuffer.getInt();
                                final class_1297 entity = context.player().method_37908().method_8469(entityId);
                                if(entity != null){
                                    fireballPowerUpEntity.target = entity;
                                }
                            }

                            // The fireball starts five steps of velocity ahead of the boat on x
                            // and z and 1.5 blocks up: velocity (0.4, 0, 0) at x = 100 puts it at
                            // x = 102.
                            fireballPowerUpEntity.method_60949(
                                    new class_243(
                                            payload.position().x() + (payload.velocity().x() * 5f),
                                            payload.position().y() + 1.5f,
                                            payload.position().z() + (payload.velocity().z() * 5f)
                                    ),
                                    0,
                                    0
                            );

                            // Slow boats, below 0.3 speed, fire along their rotation turned by 90
                            // degrees: rotation 0 gives (cos 90°, 0, sin 90°) = (0, 0, 1), speed 1
                            // along +z. Faster boats fire at twice their horizontal velocity, so
                            // (0.4, 0, 0.2) becomes (0.8, 0, 0.4); vertical speed is always 0.
                            if (payload.velocity().length() < 0.3f) {
                                float velX = (float) Math.cos((payload.rotation() + 90) * Math.PI / 180.0);
                                float velZ = (float) Math.sin((payload.rotation() + 90) * Math.PI / 180.0);
                                fireballPowerUpEntity.method_18800(velX, 0, velZ);
                            } else {
                                fireballPowerUpEntity.method_18800(payload.velocity().x() * 2, 0, payload.velocity().z() * 2);
                            }
                            context.player().method_37908().method_8649(fireballPowerUpEntity);
                        }
                    }
                    else if(powerUpType == PowerUpType.BLAZE){
                        // Blaze and turtle both get method_5971 before being placed one block
                        // above the boat's block position; a null from method_5883 skips the
                        // spawn.
                        final class_1545 blazeEntity = class_1299.field_6099.method_5883(context.player().method_37908());
                        if (blazeEntity != null) {
                            blazeEntity.method_5971();
                            blazeEntity.method_5725(boatEntity.method_24515().method_10069(0,1,0), 0, 0);
                            context.player().method_37908().method_8649(blazeEntity);
                        }
                    }
                    else if(powerUpType == PowerUpType.TURTLE){
                        final class_1481 turtleEntity = class_1299.field_6113.method_5883(context.player().method_37908());
                        if (turtleEntity != null) {
                            turtleEntity.method_5971();
                            turtleEntity.method_5725(boatEntity.method_24515().method_10069(0,1,0), 0, 0);
                            context.player().method_37908().method_8649(turtleEntity);
                        }
                    }
                    else if(powerUpType == PowerUpType.SHIELD){
                        // Durations in ticks: shield 100, warp 100, vex 70 at amplifier 1 with the
                        // flags true and false, ghost 200.
                        context.player().method_6092(new class_1293(SHIELD_EFFECT, 100));
                    }
                    else if(powerUpType == PowerUpType.WARP){
                        context.player().method_6092(new class_1293(WARP_EFFECT, 100));
                    }
                    else if(powerUpType == PowerUpType.VEX){
                        context.player().method_6092(new class_1293(VEXING_EFFECT, 70, 1, true, false));
                    }
                    else if(powerUpType == PowerUpType.GHOST){
                        context.player().method_6092(new class_1293(GHOST_EFFECT, 200));
                    }
                    else if(powerUpType == PowerUpType.LEAD){
                        // The target id comes from four bytes as for the fireball. A player riding
                        // a class_1690 is attached to the user's boat and the handler returns;
                        // otherwise a blaze, turtle or towable is attached to the user only while
                        // unheld (method_60952 null), and an armour stand to the boat; any other
                        // byte count sends "No lead target".
                        if(payload.customBytes().length == 4){
                            final ByteBuffer byteBuffer = ByteBuffer.wrap(payload.customBytes());
                            final int entityId = byteBuffer.getInt();
                            final class_1297 entity = context.player().method_37908().method_8469(entityId);
                            if(entity instanceof class_1657 playerEntity){
                                final class_1297 vehicle = playerEntity.method_5854();
                                if(vehicle instanceof class_1690 targetBoatEntity) {
                                    boatEntity.method_60964(playerEntity, true);
                                    return;
                                }
                            }

                            if(entity instanceof class_1545 blazeEntity && blazeEntity.method_60952() == null){
                                blazeEntity.method_60964(context.player(), true);
                            }
                            else if(entity instanceof class_1481 turtleEntity && turtleEntity.method_60952() == null){
                                turtleEntity.method_60964(context.player(), true);
                            }
                            else if(entity instanceof class_1531 armorStandEntity){
                                boatEntity.method_60964(armorStandEntity, true);
                            }
                            else if(entity instanceof TowableEntity towableEntity && towableEntity.method_60952() == null){
                                towableEntity.method_60964(context.player(), true);
                            }
                        }
                        else{
                            context.player().method_43496(class_2561.method_30163("No lead target"));
                        }
                    }
                }
            })
        );

        PayloadTypeRegistry.playS2C().register(SpinOutPayload.PACKET_ID, SpinOutPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(UnBeePayload.PACKET_ID, UnBeePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ToTrackPayload.PACKET_ID, ToTrackPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TimeSyncPayload.PACKET_ID, TimeSyncPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(MovingPlatformsPayload.PACKET_ID, MovingPlatformsPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(BoatColorPayload.PACKET_ID, BoatColorPayload.CODEC);

        // Inside the boat's box widened by 3, minecarts that carry block field_33510 or whose
        // method_31483 result is a class_1642 are removed; the shield is removed even when the
        // player is not in a boat.
        PayloadTypeRegistry.playC2S().register(LostShieldPayload.PACKET_ID, LostShieldPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
                LostShieldPayload.PACKET_ID,
                (payload, context) -> context.server().execute(() -> {
                    class_1297 vehicle = context.player().method_5854();
                    if (vehicle instanceof class_1690 boat) {
                        for(class_1297 otherEntity : boat.method_37908().method_8335(boat, boat.method_5829().method_1014(3.0))){
                            if(otherEntity instanceof class_1688 minecartEntity) {
                                if (minecartEntity.method_7519().method_27852(class_2246.field_33510) || minecartEntity.method_31483() instanceof class_1642) {
                                    otherEntity.method_5768();
                                }
                            }
                        }
                    }
                    context.player().method_6016(SHIELD_EFFECT);
                })
        );

        PayloadTypeRegistry.playC2S().register(HonkPayload.PACKET_ID, HonkPayload.CODEC);
        // Every press and release updates HornHandler for the boat's entity id; only a press goes
        // on to release the leads.
        ServerPlayNetworking.registerGlobalReceiver(
            HonkPayload.PACKET_ID,
            (payload, context) -> context.server().execute(() -> {
                class_1297 vehicle = context.player().method_5854();
                if (vehicle instanceof class_1690 boat) {
                    HornHandler.setHonk(boat.method_5628(), payload.honking());

                    // On a press the boat's own lead is detached, then leashables held by the
                    // player or the boat are scanned. Boats and players stay attached unless
                    // honkBar exceeds 400, towables first take the boat's current velocity and are
                    // then detached, and any other leashable is detached. With honkBar 300 a towed
                    // boat stays while a towable is released.
                    if (payload.honking()) {
                        context.server().execute(() -> {
                            boat.method_5932(true, false);
                            for (final class_1297 entity : context.server().method_30002().method_27909()) {
                                if (entity instanceof class_9817 leashable) {
                                    final class_1297 lh = leashable.method_60952();
                                    if (lh != null && (lh.method_5628() == context.player().method_5628() || lh.method_5628() == boat.method_5628())) {
                                        if ((entity instanceof class_1690) || (entity instanceof class_1657)) {
                                            if(payload.honkBar() > 400) {
                                                leashable.method_5932(true, false);
                                            }
                                            continue;
                                        }
                                        if (entity instanceof TowableEntity towableEntity) {
                                            towableEntity.method_18799(boat.method_18798());
                                        }
                                        leashable.method_5932(true, false);
                                    }
                                }
                            }
                        });
                    }
                }
            })
        );

        // The track name and username are read on the server thread, then the HTTP submission runs
        // through CompletableFuture.runAsync so the network call does not block the tick; only
        // those captured values go into the task.
        PayloadTypeRegistry.playC2S().register(SubmitTtTimePayload.PACKET_ID, SubmitTtTimePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
                SubmitTtTimePayload.PACKET_ID,
                (payload, context) -> context.server().execute(() -> {
                    StateSaverAndLoader state = context.server().method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
                    final String trackName = state.trackName;
                    final String username = context.player().method_7334().getName();
                    CompletableFuture.runAsync(() -> submitTtTime(trackName, username, payload.timeMs(), context.server()));
                })
        );

        // Each sound is registered under MOD_ID with a path equal to its event id, so the registry
        // id and the sound's id are identical.
        MAIN_MENU_MUSIC = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "main_menu_music"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "main_menu_music")));

        LARGE_COLLISION_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "large_collision"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "large_collision")));
        SMALL_COLLISION_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "small_collision"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "small_collision")));

        COUNTDOWN_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "countdown"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "countdown")));
        COUNTDOWN_MANIC_MINE_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "countdown_manic_mine"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "countdown_manic_mine")));
        COUNTDOWN_SLITHER_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "countdown_slither"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "countdown_slither")));
        COUNTDOWN_FOOTBALL_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "countdown_football"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "countdown_football")));
        GO_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "go"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "go")));

        QUESTION_MARK_SPIN_END_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "question_mark_spin_end"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "question_mark_spin_end")));

        HONK_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "honk"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "honk")));

        HOT_POTATO_TICK_1_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "hot_potato_tick_1"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "hot_potato_tick_1")));
        HOT_POTATO_TICK_2_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "hot_potato_tick_2"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "hot_potato_tick_2")));
        HOT_POTATO_TICK_3_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "hot_potato_tick_3"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "hot_potato_tick_3")));
        HOT_POTATO_TICK_4_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "hot_potato_tick_4"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "hot_potato_tick_4")));

        LAUNCH_PAD_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "launch_pad"), class_3414.method_47908(class_2960.method_60655(MOD_ID, "launch_pad")));

        // Physics and the power-up argument type are initialised before the command classes below.
        BoatPhysics.init();
        PowerUpArgumentType.init();

        AddCheckpointCommand.init();
        MoveCheckpointCommand.init();
        RemoveCheckpointCommand.init();
        AddBrsTriggerCommand.init();
        RemoveBrsTriggerCommand.init();
        SetGlobalBrsRecoverYCommand.init();
        AddPowerUpSpawnCommand.init();
        AddStartingGridPositionCommand.init();
        StartReadyCheckCommand.init();
        EndReadyCheckCommand.init();
        ReadyCommand.init();
        StartRaceCommand.init();
        EndRaceCommand.init();
        SetStartingRotationCommand.init();
        SetMusicSetCommand.init();
        SetMediaRoomCommand.init();
        SetMediaRoomScreenCommand.init();
        AddTrackCameraCommand.init();
        RemoveTrackCameraCommand.init();
        BoatCommand.init();
        SmallBoatCommand.init();
        ResetCommand.init();
        ConfigureBbNetworkingCommand.init();
        GivePowerUpCommand.init();
        PreviewRaceResultsCommand.init();
        BroadcastRaceResultsCommand.init();
        SetBoatColorCommand.init();
        SetTrackNameCommand.init();
        SetTrackMessageCommand.init();
        TrackCommand.init();
        NineHoleOpenCommand.init();
        NineHoleCloseCommand.init();
        SpawnPowerUpCommand.init();
        SetTimeTrialCommand.init();
        SpectatorCommand.init();
        UnBeeCommand.init();
        SpinOutCommand.init();
        SpawnCommand.init();
        CloseForNextServerCommand.init();

        TrainEvToBucketStateTestCommand.init();
        TrainFindRacingLineBillsCommand.init();

        // Runs for every world that loads: a time-trial state moves RACE_STATE to 7 at each load
        // and pathfinding paths are cleared. The trainer is rebuilt only for a world whose
        // dimension type has comp_648 set and when the track name is TRAIN_EV_TO_BUCKET,
        // interrupting any earlier trainer thread first.
        ServerWorldEvents.LOAD.register((minecraftServer, serverWorld) -> {
            StateSaverAndLoader state = minecraftServer.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
            if(state.timeTrial){
                setRaceCountdown(minecraftServer, 7);
            }
            BbPathfinding.PATHS.clear();
            if(serverWorld.method_8597().comp_648() && Objects.equals(state.trackName, "TRAIN_EV_TO_BUCKET")){
                if(TRAIN_EV_TO_BUCKET != null){
                    TRAIN_EV_TO_BUCKET.trainingThread.interrupt();
                }
                TRAIN_EV_TO_BUCKET = new TrainEvToBucket(true);
            }
        });

        // Any world unloading clears collectables and sets RACE_STATE to -1 without touching
        // RACE_CLOCK or the checkpoint maps; trainers are stopped only for comp_648 worlds.
        ServerWorldEvents.UNLOAD.register((minecraftServer, serverWorld) -> {
            SPAWNED_POWER_UP_COLLECTABLES.clear();
            RACE_STATE = -1;
            BbPathfinding.PATHS.clear();
            if(serverWorld.method_8597().comp_648()) {

                if (TRAIN_EV_TO_BUCKET != null) {
                    TRAIN_EV_TO_BUCKET.trainingThread.interrupt();
                }
                TRAIN_EV_TO_BUCKET = null;

                if (TRAIN_FIND_RACING_LINE_BILLS != null) {
                    TRAIN_FIND_RACING_LINE_BILLS.trainingThread.interrupt();
                }
                TRAIN_FIND_RACING_LINE_BILLS = null;
            }
        });

        // Start reports with setIp true, stopping with setIp false, which sends an empty ip; an
        // exception inside updateEventInfo leaves these callbacks as a RuntimeException.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> updateEventInfo("KEEP", true, server));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> updateEventInfo("KEEP", false, server));

        // A joining player gets the full track and race snapshot, while the time sync and tuning
        // config go to every online player.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
            if(state.timeTrial){
                setRaceCountdown(server, 7);
            }

            sendRaceStatus(handler.method_32311(), state.musicSet, state.trackName);
            sendMediaRoom(handler.method_32311(), server);
            sendTrackCameras(handler.method_32311(), server);
            sendCheckpoints(handler.method_32311());
            sendBrsTriggers(handler.method_32311());
            sendMovingPlatforms(handler.method_32311());
            sendPowerUpCollectables(handler.method_32311());
            sendPowerUpCollectableSpawns(handler.method_32311());
            sendStartingGridPositions(handler.method_32311());
            sendPlayersReachedCheckpoints(handler.method_32311());
            broadcastTimeSyncCheck(server);
            broadcastBbConfig(server);

            // A joining player always starts without READY_EFFECT.
            handler.method_32311().method_6016(READY_EFFECT);

            // With Immersive Portals loaded, each checkpoint and camera gets an overworld chunk
            // loader of radius 16 at chunk floor(x / 16): x = -5 gives floor(-0.3125) = -1 and x =
            // 40 gives 2.
            if(OtherModsLoaded.isImmersivePortalsLoaded()) {
                for (Checkpoint checkpoint : state.checkpoints) {
                    ChunkLoader chunkLoader = new ChunkLoader(new DimensionalChunkPos(
                        class_1937.field_25179,
                        (int) Math.floor(checkpoint.getX() / 16f),
                        (int) Math.floor(checkpoint.getZ() / 16f)
                    ), 16);
                    PortalAPI.addChunkLoaderForPlayer(handler.method_32311(), chunkLoader);
                }
                for (TrackCamera trackCamera : state.trackCameras) {
                    ChunkLoader chunkLoader = new ChunkLoader(new DimensionalChunkPos(
                        class_1937.field_25179,
                        (int) Math.floor(trackCamera.getX() / 16f),
                        (int) Math.floor(trackCamera.getZ() / 16f)
                    ), 16);
                    PortalAPI.addChunkLoaderForPlayer(handler.method_32311(), chunkLoader);
                }
            }

            // The newcomer first gets their own colour; then, for each online player, that
            // player's colour goes to the newcomer and the newcomer's colour goes to that player,
            // so both sides learn each other's colours.
            final RgbColor selfColor = BbDatabase.getColor(handler.method_32311().method_5667());
            ServerPlayNetworking.send(
                    handler.method_32311(),
                    new BoatColorPayload(
                            handler.method_32311().method_5845(),
                            selfColor.red(),
                            selfColor.green(),
                            selfColor.blue()
                    )
            );
            for(final class_3222 serverPlayerEntity : server.method_3760().method_14571()){
                final RgbColor color = BbDatabase.getColor(serverPlayerEntity.method_5667());
                ServerPlayNetworking.send(
                        handler.method_32311(),
                        new BoatColorPayload(
                                serverPlayerEntity.method_5845(),
                                color.red(),
                                color.green(),
                                color.blue()
                        )
                );
                ServerPlayNetworking.send(
                        serverPlayerEntity,
                        new BoatColorPayload(
                                handler.method_32311().method_5845(),
                                selfColor.red(),
                                selfColor.green(),
                                selfColor.blue()
                        )
                );

                // Players who already hold READY_EFFECT have it re-applied for 72000 ticks.
                if(serverPlayerEntity.method_6059(READY_EFFECT)){
                    serverPlayerEntity.method_6092(new class_1293(READY_EFFECT, 72000));
                }
            }
        });

        // Runs every server tick, at 20 ticks per second going by the 1200-ticks-per-minute
        // comment below; the sections run in order and a return in the football part skips
        // everything after it for that tick.
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            TICK_TIME_STAMP = NtpTimeSync.getTrueTime();

            // On a dedicated server in time-trial state the player list is checked every 1200
            // ticks, and method_3747(false) is called when it is empty.
            if(server.method_3816()) {
                if(RACE_STATE == 7){
                    TIME_TRIAL_CHECK_ANYONE_ONLINE_TICK_COUNTER++;
                    if(TIME_TRIAL_CHECK_ANYONE_ONLINE_TICK_COUNTER >= 1200){ // every minute
                        TIME_TRIAL_CHECK_ANYONE_ONLINE_TICK_COUNTER = 0;
                        if(server.method_3760().method_14571().isEmpty()){
                            System.out.println("No players online for this Time Trail server, shutting down...");
                            server.method_3747(false);
                        }
                    }

                    // In time trial, a player who rides nothing and for whom method_7325 is false
                    // gets 60 ticks of loading screen, and it is re-applied once it runs out.
                    for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
                        if(serverPlayerEntity.method_5854() == null){
                            if(!serverPlayerEntity.method_6059(LOADING_SCREEN_EFFECT) && !serverPlayerEntity.method_7325()) {
                                serverPlayerEntity.method_6092(new class_1293(LOADING_SCREEN_EFFECT, 60));
                            }
                        }
                    }
                }
            }

            if(TRAIN_EV_TO_BUCKET != null){
                TRAIN_EV_TO_BUCKET.onTick(server);
            }
            if(TRAIN_FIND_RACING_LINE_BILLS != null){
                TRAIN_FIND_RACING_LINE_BILLS.onTick(server);
            }

            // Outside time trial each spawn point has a 0.004 chance per tick, on average one
            // spawn per 250 ticks (12.5 seconds) for each free point.
            if(RACE_STATE != 7) {
                spawnPowerUpCollectables(server, 0.004);
            }

            if(RACE_STATE == 8){
                boolean blueScored = false, redScored = false;
                // Only the first class_1472 found is checked; x below -100 counts as a red goal
                // and above 100 as a blue goal.
                for(final class_1297 entity : server.method_30002().method_27909()){
                    if(entity instanceof class_1472) {
                        if (entity.method_19538().field_1352 < -100) {
                            redScored = true;
                        }
                        if (entity.method_19538().field_1352 > 100) {
                            blueScored = true;
                        }
                        break;
                    }
                }
                if(blueScored || redScored){
                    boolean win = false;
                    final class_266 objective = server.method_30002().method_14170().method_1170("goals");
                    // A missing goals objective or team returns from the whole tick handler, so
                    // the warp, finish and race clock sections are skipped that tick too.
                    if(objective == null){
                        return;
                    }
                    final class_268 redTeam = server.method_30002().method_14170().method_1153("Red");
                    final class_268 blueTeam = server.method_30002().method_14170().method_1153("Blue");
                    if(redTeam == null || blueTeam == null){
                        return;
                    }
                    int redScore = 0, blueScore = 0;
                    // The point goes to the first player found on the scoring team and the loop
                    // then stops; that player's new total is taken as the team score. With
                    // MAX_LAPS 3 a total of 3 wins.
                    for(final class_3222 p : server.method_30002().method_18456()){
                        final class_9014 s = p.method_7327().method_1180(p, objective);
                        if(Objects.equals(p.method_5781(), redTeam) && redScored){
                            s.method_55410(s.method_55409() + 1);
                            redScore = s.method_55409();
                            break;
                        }
                        if(Objects.equals(p.method_5781(), blueTeam) && blueScored){
                            s.method_55410(s.method_55409() + 1);
                            blueScore = s.method_55409();
                            break;
                        }
                    }
                    // The placeholder text is replaced whenever a side scored; if both did in one
                    // tick, the red text overwrites the blue.
                    class_2561 msg = class_2561.method_30163(":D");
                    if(blueScored){
                        msg = class_2561.method_30163("Blue scores!").method_36136(class_2583.field_24360.method_36139(-16776961)).getFirst();
                        if(blueScore >= MAX_LAPS) {
                            msg = class_2561.method_30163("BLUE WINS!").method_36136(class_2583.field_24360.method_36139(-16776961)).getFirst();
                            win = true;
                        }
                    }
                    if(redScored){
                        msg = class_2561.method_30163("Red scores!").method_36136(class_2583.field_24360.method_36139(-65536)).getFirst();
                        if(redScore >= MAX_LAPS) {
                            msg = class_2561.method_30163("RED WINS!").method_36136(class_2583.field_24360.method_36139(-65536)).getFirst();
                            win = true;
                        }
                    }
                    // The message goes out as a title packet to each player and also as a chat
                    // broadcast.
                    for (class_3222 serverPlayerEntity : server.method_3760().method_14571()) {
                        serverPlayerEntity.field_13987.method_14364(new class_5904(msg));
                    }
                    server.method_3760().method_43514(msg, false);

                    // Kill sheep - needs a loop as it can throw ArrayIndexOutOfBoundsException
                    for (int i1 = 0; i1 <= 3; i1++) {
                        // Up to four attempts are made to iterate the world's entities; the first
                        // full pass breaks out, and a pass that throws is started again.
                        try {
                            for (final class_1297 entity : server.method_30002().method_27909()) {
                                if (entity instanceof class_1472) {
                                    entity.method_5768();
                                }
                            }
                            break;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // retry
                        }
                    }

                    // A win ends the race. Otherwise a fresh sheep boat is spawned, state 9 stops
                    // the part-two and grid triggers, and the clock is moved so the countdown
                    // replays: at 440 it ticks to 441 (ticksSinceGrid 401) and "3" comes at 607,
                    // about 206 ticks later; on music set 13 it starts at 41 and "3" comes at
                    // round(249.72) = 250, about 209 ticks later.
                    if(win){
                        endRace(server);
                    }
                    else {
                        spawnSheepFootball(server);
                        setRaceCountdown(server, 9);
                        StateSaverAndLoader goalState = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
                        RACE_CLOCK = goalState.musicSet == 13 ? 40 : 440;
                    }
                }
            }

            if(RACE_STATE == 10){
                final class_266 scoreObjectiveValue = server.method_3845().method_1170("score");
                if (scoreObjectiveValue instanceof class_266 scoreboardObjective) {
                    for(final class_3222 p : server.method_30002().method_18456()){
                        final class_9014 score = p.method_7327().method_1180(p, scoreboardObjective);

                        // While the honk is held, one point is lost on each tick whose honkBar
                        // value is even, only while the score is above 100: a score of 101 drops
                        // to 100 and stays there.
                        final HonkData honkData = HornHandler.getHonkData(p);
                        if(honkData != null && honkData.honkPressed && honkData.honkBar % 2 == 0 && score.method_55409() > 100){
                            score.method_55410(score.method_55409() - 1);
                        }

                        // Collected experience (field_7495) is added with a scale set by the
                        // current score: above 10000 a quarter, above 7500 a half, above 5000
                        // three quarters, rounded up. At score 8000 seven points add ceil(3.5) =
                        // 4. The experience values are then zeroed so the next tick counts only
                        // new pickups.
                        if(p.field_7495 > 0){
                            int scoreToAdd = p.field_7495;
                            if(score.method_55409() > 10000){
                                scoreToAdd = (int) Math.ceil(scoreToAdd * 0.25f);
                            }
                            else if(score.method_55409() > 7500){
                                scoreToAdd = (int) Math.ceil(scoreToAdd * 0.5f);
                            }
                            else if(score.method_55409() > 5000){
                                scoreToAdd = (int) Math.ceil(scoreToAdd * 0.75f);
                            }
                            score.method_55410(score.method_55409() + scoreToAdd);
                            p.method_14252(0);
                            p.method_14228(0);
                            p.field_7495 = 0;
                        }
                    }
                }

                // Items are dropped into the arena only while the world holds fewer than 100
                // entities.
                int entityCount = 0;
                for(final class_1297 entity : server.method_30002().method_27909()){
                    entityCount += 1;
                }

                if(entityCount < 100) {
                    float arenaRadius = 100;

                    // Each tick has a 0.5% chance of a turtle dropped at y 100 with effect
                    // field_5906 for 1000 ticks; otherwise a single orb worth 1 falls there, both
                    // at random x and z in [-100, 100).
                    if(Math.random() < 0.005f) {
                        final class_1481 turtleEntity = class_1299.field_6113.method_5883(server.method_30002());
                        if (turtleEntity != null) {
                            turtleEntity.method_5971();
                            turtleEntity.method_5808(Math.random() * arenaRadius * 2 - arenaRadius, 100, Math.random() * arenaRadius * 2 - arenaRadius, 0, 0);
                            server.method_30002().method_8649(turtleEntity);
                            turtleEntity.method_6092(new class_1293(class_1294.field_5906, 1000, 1, true, false));
                        }
                    }
                    else {
                        final class_1303 experienceBottleEntity = new class_1303(
                                server.method_30002(),
                                Math.random() * arenaRadius * 2 - arenaRadius,
                                100,
                                Math.random() * arenaRadius * 2 - arenaRadius,
                                1
                        );
                        server.method_30002().method_8649(experienceBottleEntity);
                    }
                }
            }

            if(RACE_STATE == 11){
            }

            // States 10 and 11 end ten minutes after the state timestamp, 600000 ms; the remaining
            // time is clamped at 0 and the game ends as soon as it reaches it.
            if(RACE_STATE == 10 || RACE_STATE == 11){
                long endTime = RACE_STATE_TIMESTAMP + (1000 * 60 * 10);
                long timeRemaining = endTime - NtpTimeSync.getTrueTime();
                if(timeRemaining < 0){
                    timeRemaining = 0;
                }
                if(timeRemaining <= 0){
                    server.method_3760().method_43514(class_2561.method_30163("Game over!").method_36136(class_2583.field_24360.method_36139(16728052)).getFirst(), false);

                    // Scores are keyed by trimmed name, so two players with the same trimmed name
                    // keep only one entry. The list is sorted ascending by value and reversed, so
                    // the highest comes first and the first entry is declared winner; an empty
                    // list skips that line.
                    Map<String, Integer> scores = new HashMap<String, Integer>();
                    final class_266 scoreObjectiveValue = server.method_3845().method_1170("score");
                    if (scoreObjectiveValue instanceof class_266 scoreboardObjective) {
                        for(final class_3222 p : server.method_30002().method_18456()) {
                            final class_9014 score = p.method_7327().method_1180(p, scoreboardObjective);
                            scores.put(
                                p.method_5477().method_10858(32).trim(),
                                score.method_55409()
                            );

                            p.method_14252(0);
                            p.method_14228(0);
                            p.field_7495 = 0;
                        }
                    }
                    List<Map.Entry<String, Integer>> scoresSorted = new ArrayList<>(scores.entrySet());
                    scoresSorted.sort(Map.Entry.comparingByValue());
                    scoresSorted = scoresSorted.reversed();
                    for(final Map.Entry<String, Integer> scoreEntry : scoresSorted){
                        server.method_3760().method_43514(class_2561.method_30163(scoreEntry.getKey() + " got " + scoreEntry.getValue().toString() + " points!").method_36136(class_2583.field_24360.method_36139(10043380)).getFirst(), false);
                    }
                    if(!scoresSorted.isEmpty()){
                        server.method_3760().method_43514(class_2561.method_30163(scoresSorted.getFirst().getKey() + " wins!!").method_36136(class_2583.field_24360.method_36139(16776960)).getFirst(), false);
                    }

                    endRace(server);
                }
            }

            if(RACE_CLOCK != -1){
                // The clock counts 0 and 1 normally, then holds at 2 while the preload runs.
                // PRELOAD_TRACK_CLOCK starts at -10, so the first step comes after 17 ticks and
                // the rest every 7; the index is advanced before use, so teleports visit
                // checkpoints 1, 2 and on. With 10 checkpoints the index reaches 10 at tick 17 + 9
                // × 7 = 80, the clock jumps to 11 and counting resumes.
                if(RACE_CLOCK > 1 && RACE_CLOCK < 10){
                    StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

                    PRELOAD_TRACK_CLOCK += 1;
                    if(PRELOAD_TRACK_CLOCK > 6){
                        PRELOAD_TRACK_CLOCK = 0;
                        PRELOAD_TRACK_INDEX += 1;
                        if(PRELOAD_TRACK_INDEX >= state.checkpoints.size()){
                            RACE_CLOCK = 11;
                        }
                        else {
                            Checkpoint checkpoint = state.checkpoints.get(PRELOAD_TRACK_INDEX);
                            teleportAllSignedPlayers(server, checkpoint.pos);
                        }
                    }
                }
                else {
                    RACE_CLOCK += 1;
                }

                // At clock 20 the world is cleared and players are sent to the grid, and at 40
                // boats are spawned; the state-9 guard stops a football replay from repeating
                // either step.
                if(RACE_CLOCK == 20 && RACE_STATE != 9){
                    startRacePt2(server);
                }
                if(RACE_CLOCK == 40 && RACE_STATE != 9){
                    setRaceGrid(server);
                }

                // ticksSinceGrid is 0 at grid time, and the times below are seconds multiplied by
                // 20. The default set gives "3" at round(606.88) = 607, "2" at 657, "1" at 707 and
                // go at (int)757.42 = 757, truncated rather than rounded. Music set 11 gives 240,
                // 280, 320 and 360; set 12 gives 214, 234, 254 and (int)274.4 = 274. skipCountdown
                // returning true picks the short set ahead of any music set.
                int ticksSinceGrid = RACE_CLOCK - 40;

                StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
                double timeAt3 = 30.344, timeAt2 = 32.853, timeAt1 = 35.362, timeAtGo = 37.871;
                if(skipCountdown()){
                    timeAt3 = 3.344;
                    timeAt2 = 5.853;
                    timeAt1 = 8.362;
                    timeAtGo = 10.871;
                }
                else if(state.musicSet == 11){
                    timeAt3 = 12;
                    timeAt2 = 14;
                    timeAt1 = 16;
                    timeAtGo = 18;
                }
                else if(state.musicSet == 12){
                    timeAt3 = 10.72;
                    timeAt2 = 11.72;
                    timeAt1 = 12.72;
                    timeAtGo = 13.72;
                }
                else if(state.musicSet == 13){
                    timeAt3 = 12.486;
                    timeAt2 = 13.486;
                    timeAt1 = 14.486;
                    timeAtGo = 15.486;
                }

                // Each step fires once because it also requires RACE_STATE to differ from the
                // target; at "3" the track name and track message are broadcast when non-empty.
                if(ticksSinceGrid == (int)Math.round(20 * timeAt3) && RACE_STATE != 3){
                    setRaceCountdown(server, 3);
                    if(!Objects.equals(state.trackName, "")) {
                        server.method_3760().method_43514(class_2561.method_43470("Track name: " + state.trackName).method_27692(class_124.field_1067).method_27692(class_124.field_1075), false);
                    }
                    if(!Objects.equals(state.trackMessage, "")) {
                        server.method_3760().method_43514(class_2561.method_43470(state.trackMessage).method_27692(class_124.field_1075), false);
                    }
                }
                else if(ticksSinceGrid == (int)Math.round(20 * timeAt2) && RACE_STATE != 2){
                    setRaceCountdown(server, 2);
                }
                else if(ticksSinceGrid == (int)Math.round(20 * timeAt1) && RACE_STATE != 1) {
                    setRaceCountdown(server, 1);
                }
                else if(ticksSinceGrid == (int)(20 * timeAtGo) && RACE_STATE != 0){
                    class_3222 zeen = server.method_3760().method_14602(FORHEAD_UUID);
                    if(state.musicSet == 9 && zeen != null){
                        zeen.method_43496(class_2561.method_30163("Please walk to the highlighted area just past the start line"));
                        setRaceCountdown(server, 5);
                    }
                    else if (Objects.equals(state.trackName, "Football")) {
                        setRaceCountdown(server, 8);
                    }
                    else if (Objects.equals(state.trackName, "Slither")) {
                        setRaceCountdown(server, 10);
                    }
                    else if (Objects.equals(state.trackName, "Package Delivery")) {
                        setRaceCountdown(server, 11);
                    }
                    else {
                        setRaceGo(server);
                    }
                }

                class_3222 zeen = server.method_3760().method_14602(FORHEAD_UUID);
                // Music set 9 sequence: state 5 waits until the player is within 2 blocks of the
                // trigger, then everyone gets effect field_5909 for 115 ticks at amplifier 255,
                // the state becomes 6 and the clock jumps to 1000. Steps follow at 1040 (open the
                // hole with two sounds at the player, or at the origin if offline), 1110 (40 ticks
                // of loading screen), 1120 (seat the player, state 3) and 1140, 1160, 1180 for 2,
                // 1 and go.
                if(RACE_STATE == 5 && server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID).musicSet == 9 && zeen != null && zeen.method_19538().method_1022(OPEN_NINE_HOLE_TRIGGER_POS) < 2){
                    for(class_3222 p : server.method_3760().method_14571()){
                        p.method_6092(new class_1293(class_1294.field_5909, 115, 255, true, false));
                    }
                    setRaceCountdown(server, 6);
                    RACE_CLOCK = 1000;
                }
                else if(RACE_STATE == 6 && RACE_CLOCK == 1040 && server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID).musicSet == 9){
                    class_2338 pos = new class_2338(0, 0, 0);
                    if(zeen != null){
                        pos = zeen.method_24515();
                    }
                    server.method_30002().method_47967(null, pos.method_10263(), pos.method_10264(), pos.method_10260(), class_3417.field_15152.comp_349(), class_3419.field_15245, 5, 1f, 0L);
                    server.method_30002().method_47967(null, pos.method_10263(), pos.method_10264(), pos.method_10260(), BodkinBoats.LARGE_COLLISION_SOUND, class_3419.field_15245, 5, 1f, 0L);
                    openNineHole(server);
                }
                else if(RACE_STATE == 6 && RACE_CLOCK == 1110 && server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID).musicSet == 9){
                    for(class_3222 p : server.method_3760().method_14571()){
                        p.method_6092(new class_1293(BodkinBoats.LOADING_SCREEN_EFFECT, 40, 255, true, false));
                    }
                }
                else if(RACE_STATE == 6 && RACE_CLOCK == 1120 && server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID).musicSet == 9){
                    // Sit the player in the first boat without a player rider
                    if(zeen != null) {
                        for (final class_1297 entity : server.method_30002().method_27909()) {
                            // The player is seated in the first class_1690 for which method_5782
                            // is false, in world iteration order.
                            if (entity instanceof class_1690 boat && !boat.method_5782()) {
                                zeen.method_5873(boat, true);
                                break;
                            }
                        }
                    }
                    setRaceCountdown(server, 3);
                }
                else if(RACE_STATE == 3 && RACE_CLOCK == 1140 && server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID).musicSet == 9){
                    setRaceCountdown(server, 2);
                }
                else if(RACE_STATE == 2 && RACE_CLOCK == 1160 && server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID).musicSet == 9){
                    setRaceCountdown(server, 1);
                }
                else if(RACE_STATE == 1 && RACE_CLOCK == 1180 && server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID).musicSet == 9){
                    setRaceGo(server);
                }
            }

            // Warp
            for(class_3222 serverPlayerEntity : server.method_3760().method_14571()) {
                // A player holding warp with 10 or fewer ticks left (method_5584) while the boat
                // is not over ice within 2 extra blocks down is renewed to 5 ticks and skipped, so
                // warp cannot run out until the boat is over ice. Otherwise the effect instance is
                // sent to every player with class_2783 on each tick.
                class_1293 warpInstance = serverPlayerEntity.method_6112(WARP_EFFECT);

                if(warpInstance instanceof class_1293 statusEffectInstance) {
                    if(statusEffectInstance.method_5584() <= 10){
                        class_1297 vehicle = serverPlayerEntity.method_5854();
                        if(vehicle instanceof class_1690 boatEntity
                                &&
                                !getAboveIceBlocks(boatEntity, 2)
                        ){
                            serverPlayerEntity.method_6092(new class_1293(WARP_EFFECT, 5));
                            continue;
                        }
                    }
                    for (class_3222 serverPlayerEntity2 : server.method_3760().method_14571()) {
                        serverPlayerEntity2.field_13987.method_14364(new class_2783(serverPlayerEntity.method_5628(), statusEffectInstance, true));
                    }
                }
            }

            if(!PLAYERS_RECENTLY_FINISHED.isEmpty()){
                // earliestTime starts at now minus 500, so only finishes older than 500 ms qualify
                // and the smallest timestamp among them wins. Client times 1000 for A and 980 for
                // B, checked at server time 1600: both qualify, B is announced P1 this tick and A
                // P2 on the next.
                long earliestTime = NtpTimeSync.getTrueTime() - 500;
                String earliestTimeName = "";
                for(Map.Entry<String, Long> playerRecentlyFinished : PLAYERS_RECENTLY_FINISHED.entrySet()){
                    if(playerRecentlyFinished.getValue() < earliestTime){
                        earliestTime = playerRecentlyFinished.getValue();
                        earliestTimeName = playerRecentlyFinished.getKey();
                    }
                }
                if(!Objects.equals(earliestTimeName, "")){
                    PLAYERS_FINISHED += 1;
                    server.method_3760().method_43514(class_2561.method_30163(earliestTimeName + " has finished in P" + PLAYERS_FINISHED + "!"), false);
                    PLAYERS_RECENTLY_FINISHED.remove(earliestTimeName);
                }
            }

        });

        // Items and blocks are initialised last; the static effect and entity registrations above
        // already ran when the class loaded.
        BodkinBoatItems.init();
        BodkinBoatBlocks.init();
    }

    /**
     * A boat with variant field_7729 is placed at (0.5, 10, 0.5), the point the football grid
     * faces, and a sheep rides it with effect field_5912 lasting 1000000 ticks; both are spawned
     * before the mount.
     */
    private static void spawnSheepFootball(MinecraftServer server) {
        final class_1690 boatEntity = new class_1690(server.method_30002(), 0.5, 10, 0.5);
        boatEntity.method_47884(class_1690.class_1692.field_7729);
        final class_1472 sheepEntity = class_1299.field_6115.method_5883(server.method_30002());
        server.method_30002().method_8649(boatEntity);
        server.method_30002().method_8649(sheepEntity);
        if(sheepEntity != null){
            sheepEntity.method_5873(boatEntity, true);
            sheepEntity.method_6092(new class_1293(class_1294.field_5912, 1000000, 1, false, true));
        }
    }

    /**
     * Resets the race fields and replaces the checkpoint and finish maps with new empty ones, then
     * tells every player; setting RACE_CLOCK to -1 also stops any start sequence in progress.
     */
    public static void setRaceIdle(MinecraftServer server){
        RACE_STATE = -1;
        RACE_STATE_TIMESTAMP = NtpTimeSync.getTrueTime();
        MAX_LAPS = -1;
        RACE_CLOCK = -1;
        CHECKPOINTS_REACHED = new HashMap<>();
        PLAYERS_FINISHED = 0;
        PLAYERS_RECENTLY_FINISHED = new HashMap<>();
        broadcastRaceStatus(server);
    }

    /**
     * Setting RACE_CLOCK to 0 starts the tick-driven sequence, and PRELOAD_TRACK_CLOCK at -10
     * gives the 17-tick delay before the first preload teleport. An empty grid aborts through
     * setRaceIdle. The loading screen lasts 10000 ticks on package delivery, otherwise checkpoints
     * × 7 + 76: 10 checkpoints give 146 ticks, and setRaceGrid removes it from everyone at clock
     * 40.
     */
    public static void startRace(MinecraftServer server, int maxLaps){
        RACE_CLOCK = 0;
        MAX_LAPS = maxLaps;
        DOING_READY_CHECK = false;

        PRELOAD_TRACK_CLOCK = -10;
        PRELOAD_TRACK_INDEX = 0;

        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        if(state.startingGrid.isEmpty()) {
            server.method_3760().method_43514(class_2561.method_30163("Cannot start race as no grid positions set"), false);
            setRaceIdle(server);
            return;
        }
        boolean packageDelivery = Objects.equals(state.trackName, "Package Delivery");

        // Clear ready status and show the loading screen to signed up players and spectator cams
        List<UUID> playerUuids = new ArrayList<>(server.method_3760().method_14571().stream().map(entity -> entity.method_5667()).toList());
        // UUIDs are drawn at random and each drawn one is removed, so every online player is
        // visited exactly once in random order; a player who has left in the meantime is just
        // skipped.
        while (!playerUuids.isEmpty()) {
            UUID playerUuid = playerUuids.get(server.method_30002().field_9229.method_43048(playerUuids.size()));
            class_3222 serverPlayerEntity = server.method_3760().method_14602(playerUuid);
            if(serverPlayerEntity != null){
                // Signed-up players and spectator cams lose READY_EFFECT and get the loading
                // screen at amplifier 255 with the flags true and false.
                if(playerSignedUp(serverPlayerEntity, server) || serverPlayerEntity.method_6059(SPECTATOR_CAM_EFFECT)) {
                    serverPlayerEntity.method_6016(READY_EFFECT);
                    int loadingScreenTime = 0;

                    if(packageDelivery){
                        loadingScreenTime = 10000;
                    }
                    else {
                        loadingScreenTime = (state.checkpoints.size() * 7) + 76;
                    }

                    serverPlayerEntity.method_6092(new class_1293(LOADING_SCREEN_EFFECT, loadingScreenTime, 255, true, false));
                }
            }
            playerUuids.remove(playerUuid);
        }
    }

    /**
     * Runs at clock 20: removes leftover boats, fireballs, blazes, turtles, class_1634 entities
     * and orbs, plus sheep on the football track, closes the nine hole on music set 9, teleports
     * signed-up players to the first grid position, withdraws every collectable and then spawns
     * one at each spawn point (chance 1).
     */
    public static void startRacePt2(MinecraftServer server){
        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        boolean football = state.trackName.equals("Football");

        // Kill leftover race entities - needs a loop as it can throw ArrayIndexOutOfBoundsException
        for (int i = 0; i <= 3; i++) {
            try {
                for (final class_1297 entity : server.method_30002().method_27909()) {
                    if (entity instanceof class_1690 || entity instanceof FireballPowerUpEntity || entity instanceof class_1545 || entity instanceof class_1481 || entity instanceof class_1634 || entity instanceof class_1303 || (football && entity instanceof class_1472)) {
                        entity.method_5768();
                    }
                }
                break;
            } catch (ArrayIndexOutOfBoundsException e) {
                // retry
            }
        }

        if(state.musicSet == 9){
            closeNineHole(server);
        }

        // Relies on startingGrid being non-empty, which startRace checked 20 ticks earlier.
        teleportAllSignedPlayers(server, state.startingGrid.getFirst());

        for(PowerUpCollectable powerUpCollectable : SPAWNED_POWER_UP_COLLECTABLES){
            broadcastPowerUpCollectableRemoved(server, powerUpCollectable.getBlockPos());
        }
        SPAWNED_POWER_UP_COLLECTABLES.clear();

        spawnPowerUpCollectables(server, 1);
    }

    /**
     * Visits online players in random order like startRace and sends each signed-up one to the
     * block centre from method_46558, calling method_29239 first.
     */
    public static void teleportAllSignedPlayers(MinecraftServer server, class_2338 blockPos){
        List<UUID> playerUuids = new ArrayList<>(server.method_3760().method_14571().stream().map(entity -> entity.method_5667()).toList());
        while (!playerUuids.isEmpty()) {
            UUID playerUuid = playerUuids.get(server.method_30002().field_9229.method_43048(playerUuids.size()));
            class_3222 serverPlayerEntity = server.method_3760().method_14602(playerUuid);
            if(serverPlayerEntity != null){
                if(playerSignedUp(serverPlayerEntity, server)){
                    serverPlayerEntity.method_29239();
                    serverPlayerEntity.method_6082(blockPos.method_46558().field_1352, blockPos.method_46558().field_1351, blockPos.method_46558().field_1350, false);
                }
            }
            playerUuids.remove(playerUuid);
        }
    }

    /**
     * Ending a race only returns everything to idle through setRaceIdle.
     */
    public static void endRace(MinecraftServer server){
        setRaceIdle(server);
    }

    /**
     * Runs at clock 40: sets state 4 and clears progress first, then removes every boat before the
     * track checks, so even a failed start leaves no boats behind.
     */
    public static void setRaceGrid(MinecraftServer server){
        RACE_STATE = 4;
        RACE_STATE_TIMESTAMP = NtpTimeSync.getTrueTime();
        CHECKPOINTS_REACHED = new HashMap<>();
        PLAYERS_FINISHED = 0;
        PLAYERS_RECENTLY_FINISHED = new HashMap<>();

        // Kill boats - needs a loop as it can throw ArrayIndexOutOfBoundsException
        for (int i = 0; i <= 3; i++) {
            try {
                for (final class_1297 entity : server.method_30002().method_27909()) {
                    if (entity instanceof class_1690) {
                        entity.method_5768();
                    }
                }
                break;
            } catch (ArrayIndexOutOfBoundsException e) {
                // retry
            }
        }

        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        boolean football = Objects.equals(state.trackName, "Football");
        boolean slither = Objects.equals(state.trackName, "Slither");
        boolean packageDelivery = Objects.equals(state.trackName, "Package Delivery");
        boolean rcCars = Objects.equals(state.trackName, "RC Cars");

        // Package delivery may start without checkpoints; a failed check goes idle, which sets
        // RACE_CLOCK to -1 and stops the sequence.
        if(state.checkpoints.isEmpty() && !packageDelivery) {
            server.method_3760().method_43514(class_2561.method_30163("Cannot start race as no checkpoints set"), false);
            setRaceIdle(server);
            return;
        }
        if(state.startingGrid.isEmpty()) {
            server.method_3760().method_43514(class_2561.method_30163("Cannot start race as no grid positions set"), false);
            setRaceIdle(server);
            return;
        }

        // One time is read for the whole grid so each starter's lap 0 entry is the same base plus
        // its slot index.
        long now = NtpTimeSync.getTrueTime();

        // Red and Blue teams are removed when present (the exception from a missing team is
        // ignored) and added again so memberships start empty; then they are coloured and a new
        // goals objective replaces any old one in display slot field_45157.
        if(football){
            try {
                server.method_3845().method_1191(server.method_3845().method_1153("Red"));
            }
            catch (Exception ignored){

            }

            try {
                server.method_3845().method_1191(server.method_3845().method_1153("Blue"));
            }
            catch (Exception ignored){

            }

            final class_268 redTeam = server.method_3845().method_1171("Red");
            final class_268 blueTeam = server.method_3845().method_1171("Blue");

            redTeam.method_1141(class_124.field_1061);
            blueTeam.method_1141(class_124.field_1078);

            if(server.method_3845().method_1170("goals") instanceof class_266 scoreboardObjective){
                server.method_3845().method_1194(scoreboardObjective);
            }

            final class_266 objective = server.method_3845().method_1168("goals", class_274.method_37270("Goals"), class_2561.method_30163("Goals"), class_274.class_275.field_1472, true, null);
            server.method_3845().method_1158(class_8646.field_45157, objective);
        }

        // Slither and package delivery recreate the score objective and show it in display slot
        // field_45156, so old scores are dropped.
        if(slither || packageDelivery){
            if(server.method_3845().method_1170("score") instanceof class_266 scoreboardObjective){
                server.method_3845().method_1194(scoreboardObjective);
            }
            final class_266 objective = server.method_3845().method_1168("score", class_274.method_37270("Score"), class_2561.method_30163("Score"), class_274.class_275.field_1472, true, null);
            server.method_3845().method_1158(class_8646.field_45156, objective);
        }

        // Slots are given cyclically in draw order: with 3 grid positions and 5 players the slots
        // used are 0, 1, 2, 0, 1.
        int i = 0;
        // Spawn boats for signed up players on the starting grid and create checkpoints reached entry for now
        List<UUID> playerUuids = new ArrayList<>(server.method_3760().method_14571().stream().map(entity -> entity.method_5667()).toList());
        while (!playerUuids.isEmpty()) {
            UUID playerUuid = playerUuids.get(server.method_30002().field_9229.method_43048(playerUuids.size()));
            class_3222 serverPlayerEntity = server.method_3760().method_14602(playerUuid);
            if (serverPlayerEntity != null) {
                if (playerSignedUp(serverPlayerEntity, server)) {
                    if (i == state.startingGrid.size()) {
                        i = 0;
                    }
                    class_2338 pos = state.startingGrid.get(i);

                    // x and z sit on the block corner when startingGridCornerOfBlock is set and on
                    // the block centre otherwise; y is the block's own y.
                    final class_1690 boatEntity = new class_1690(
                            server.method_30002(),
                            state.startingGridCornerOfBlock ? (double) pos.method_10263() : pos.method_46558().method_10216(),
                            (double) pos.method_10264(),
                            state.startingGridCornerOfBlock ? (double) pos.method_10260() : pos.method_46558().method_10215()
                    );

                    if(rcCars){
                        boatEntity.method_47884(class_1690.class_1692.field_7725);
                    }

                    // Football boats face the point (0.5, 0.5); a boat with x above 0 joins Red
                    // and any other, x exactly 0 included, joins Blue, and then the player's goals
                    // entry is created.
                    if(football) {
                        double dx = 0.5 - boatEntity.method_19538().field_1352;
                        double dz = 0.5 - boatEntity.method_19538().field_1350;

                        boatEntity.method_36456(class_3532.method_15393((float)(class_3532.method_15349(dz, dx) * 180.0F / (float)Math.PI) - 90.0F));

                        if(boatEntity.method_19538().field_1352 > 0){
                            final class_268 team = serverPlayerEntity.method_7327().method_1153("Red");
                            serverPlayerEntity.method_7327().method_1172(serverPlayerEntity.method_5820(), team);
                        }
                        else{
                            final class_268 team = serverPlayerEntity.method_7327().method_1153("Blue");
                            serverPlayerEntity.method_7327().method_1172(serverPlayerEntity.method_5820(), team);
                        }
                        if(server.method_3845().method_1170("goals") instanceof class_266 scoreboardObjective){
                            serverPlayerEntity.method_7327().method_1180(serverPlayerEntity, scoreboardObjective);
                        }
                    }
                    else {
                        boatEntity.method_36456(state.startingGridDirection);
                    }

                    // Slither starts everyone at 100 points and package delivery at 0, and the
                    // experience values are zeroed so experience gathered earlier is not scored.
                    if((slither || packageDelivery) && server.method_3845().method_1170("score") instanceof class_266 scoreboardObjective){
                        serverPlayerEntity.method_14252(0);
                        serverPlayerEntity.method_14228(0);
                        serverPlayerEntity.field_7495 = 0;
                        serverPlayerEntity.method_7327().method_1180(serverPlayerEntity, scoreboardObjective).method_55410(slither ? 100 : 0);
                    }

                    server.method_30002().method_8649(boatEntity);
                    // Game mode field_9216 is set before mounting; the lap 0 entry gives getP1 a
                    // starting order, so the earlier-drawn starter ranks ahead before any
                    // checkpoint is reached.
                    serverPlayerEntity.method_7336(class_1934.field_9216);
                    serverPlayerEntity.method_5873(boatEntity, true);
                    CHECKPOINTS_REACHED.put(new CheckpointReachedKeyModel(serverPlayerEntity.method_5667(), serverPlayerEntity.method_7334().getName(), 0, 0), now + i); // Tiny offsets keep the grid timestamps in order
                    i++;
                }
            }

            playerUuids.remove(playerUuid);
        }

        if(football) {
            spawnSheepFootball(server);
        }

        // Chunk loaders are placed every 160 blocks: x from -650 to 790 gives 10 values and z from
        // -1000 to 840 gives 13, so 130 global loaders of radius 10.
        if(packageDelivery){
            class_5819 random = server.method_30002().field_9229;
            int y = -61;
            for(int x = -650; x < 850; x += 160){
                for(int z =  -1000; z < 1000; z += 160){
                    ChunkLoader chunkLoader = new ChunkLoader(new DimensionalChunkPos(
                        class_1937.field_25179,
                        (int) Math.floor(x / 16f),
                        (int) Math.floor(z / 16f)
                    ), 10);
                    PortalAPI.addGlobalChunkLoader(server, chunkLoader);
                }
            }

            // Kill towables - needs a loop as it can throw ArrayIndexOutOfBoundsException
            int killed = 0;
            // Existing towables are removed with up to three attempts, and the count is printed.
            for (int attempts = 0; attempts < 3; attempts++) {
                try {
                    for (final class_1297 entity : server.method_30002().method_27909()) {
                        if (entity instanceof TowableEntity) {
                            entity.method_5768();
                            killed++;
                        }
                    }
                    break;
                } catch (ArrayIndexOutOfBoundsException e) {
                    // retry
                }
            }
            System.out.println("Killed: " + killed);

            // Scans 1500 × 2000 columns at y -61. The 0.5% random check comes first, so block
            // lookups happen only for those columns; a spot needs the field_15467 tag below and
            // method_26215 above, and spots whose four neighbours all carry the tag are skipped,
            // leaving only edge blocks, each getting a towable at block centre 1.5 above.
            int spawned = 0;
            for(int x = -650; x < 850; x++){
                for(int z =  -1000; z < 1000; z++){
                    if (random.method_43057() < 0.005f && server.method_30002().method_8320(new class_2338(x, y, z)).method_26164(class_3481.field_15467) && server.method_30002().method_8320(new class_2338(x, y + 1, z)).method_26215()) {
                        // Only spawn on edges
                        if(server.method_30002().method_8320(new class_2338(x + 1, y, z)).method_26164(class_3481.field_15467) && server.method_30002().method_8320(new class_2338(x - 1, y, z)).method_26164(class_3481.field_15467) && server.method_30002().method_8320(new class_2338(x, y, z + 1)).method_26164(class_3481.field_15467) && server.method_30002().method_8320(new class_2338(x, y, z - 1)).method_26164(class_3481.field_15467)){
                            continue;
                        }

                        TowableEntity towableEntity = TOWABLE_ENTITY.method_5883(server.method_30002());
                        towableEntity.method_23327(x + 0.5f, y + 1.5f, z + 0.5f);
                        server.method_30002().method_8649(towableEntity);
                        spawned++;
                    }
                }
            }
            System.out.println("Spawned: " + spawned);
        }

        // The loading screen is taken off every online player, then the full race and track state
        // is rebroadcast so clients hold the layout before the countdown.
        for(class_3222 p : server.method_3760().method_14571()){
            p.method_6016(LOADING_SCREEN_EFFECT);
        }

        broadcastRaceStatus(server);
        broadcastCheckpoints(server);
        broadcastBrsTriggers(server);
        broadcastMovingPlatforms(server);
        broadcastPowerUpCollectableSpawns(server);
        broadcastPowerUpCollectables(server);
        broadcastStartingGridPositions(server);
        broadcastPlayersReachedCheckpoints(server);
        broadcastTrackCameras(server);
        broadcastMediaRoom(server);
        broadcastTimeSyncCheck(server);
    }

    /**
     * Despite the name this sets any state value; the time trial, football, slither and nine-hole
     * states all go through it as well as 3, 2 and 1.
     */
    public static void setRaceCountdown(MinecraftServer server, int countdown){
        RACE_STATE = countdown;
        RACE_STATE_TIMESTAMP = NtpTimeSync.getTrueTime();

        broadcastRaceStatus(server);
    }

    public static void setRaceGo(MinecraftServer server){
        RACE_STATE = 0;
        RACE_STATE_TIMESTAMP = NtpTimeSync.getTrueTime();

        broadcastRaceStatus(server);
    }

    /**
     * Signed up means game mode is not field_9219, no spectator cam, and outside the media room
     * cube. With the media room at (10, 64, 10), the centre is 10.5 and positions from 8.0 to 13.0
     * inclusive on all three axes count as inside, so those players are excluded.
     */
    public static boolean playerSignedUp(class_3222 player, MinecraftServer server) {
        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        return (
            player.field_13974.method_14257() != class_1934.field_9219
            &&
            !player.method_6059(SPECTATOR_CAM_EFFECT)
            &&
            !(
                    (
                            player.method_23317() >= (state.mediaRoom.method_10263() + 0.5f) - (MEDIA_ROOM_SIZE / 2f)
                            &&
                            player.method_23317() <= (state.mediaRoom.method_10263() + 0.5f) + (MEDIA_ROOM_SIZE / 2f)
                    )
                    &&
                    (
                            player.method_23318() >= (state.mediaRoom.method_10264() + 0.5f) - (MEDIA_ROOM_SIZE / 2f)
                            &&
                            player.method_23318() <= (state.mediaRoom.method_10264() + 0.5f) + (MEDIA_ROOM_SIZE / 2f)
                    )
                    &&
                    (
                            player.method_23321() >= (state.mediaRoom.method_10260() + 0.5f) - (MEDIA_ROOM_SIZE / 2f)
                            &&
                            player.method_23321() <= (state.mediaRoom.method_10260() + 0.5f) + (MEDIA_ROOM_SIZE / 2f)
                    )
            )
        );
    }

    /**
     * The persistent state is read once and the same music set and track name go to every player.
     */
    public static void broadcastRaceStatus(MinecraftServer server){
        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            sendRaceStatus(serverPlayerEntity, state.musicSet, state.trackName);
        }
    }

    /**
     * Two packets per call: the race state with laps, timestamp, music set and track name, then
     * the ready-check flag.
     */
    public static void sendRaceStatus(class_3222 player, int musicSet, String trackName){
        ServerPlayNetworking.send(player, new RaceStatePayload(RACE_STATE, MAX_LAPS, RACE_STATE_TIMESTAMP, musicSet, trackName));
        ServerPlayNetworking.send(player, new DoingReadyCheckPayload(DOING_READY_CHECK));
    }

    public static void broadcastMediaRoom(MinecraftServer server){
        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            ServerPlayNetworking.send(serverPlayerEntity, new MediaRoomPayload(
                    state.mediaRoom,
                    state.mediaRoomScreenPos,
                    state.mediaRoomScreenScale,
                    state.mediaRoomScreenRot
            ));
        }
    }

    /**
     * Each player gets the current NTP time, read separately for each send.
     */
    public static void broadcastTimeSyncCheck(MinecraftServer server){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            ServerPlayNetworking.send(serverPlayerEntity, new TimeSyncPayload(NtpTimeSync.getTrueTime()));
        }
    }

    public static void sendMediaRoom(class_3222 player, MinecraftServer server){
        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

        ServerPlayNetworking.send(player, new MediaRoomPayload(
                state.mediaRoom,
                state.mediaRoomScreenPos,
                state.mediaRoomScreenScale,
                state.mediaRoomScreenRot
        ));
    }

    public static void sendTrackCameras(class_3222 player, MinecraftServer server){
        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

        ServerPlayNetworking.send(player, new TrackCamerasPayload(state.trackCameras));
    }

    public static void broadcastTrackCameras(MinecraftServer server){
        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            ServerPlayNetworking.send(serverPlayerEntity, new TrackCamerasPayload(state.trackCameras));
        }
    }

    /**
     * Each spawn point rolls against chance on its own, so 1 fills every free point and 0.004
     * fills few. A point is skipped while a collectable there gives method_19455 equal to 0;
     * package delivery always places LEAD, other tracks a question mark or a random type.
     */
    public static void spawnPowerUpCollectables(MinecraftServer server, double chance){
        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

        for(class_2338 spawnPos : state.powerUpCollectableSpawnPoints){
            if(server.method_30002().field_9229.method_43058() < chance){
                if(SPAWNED_POWER_UP_COLLECTABLES.stream().noneMatch(x -> x.pos.method_19455(spawnPos) == 0)){
                    PowerUpCollectable powerUpCollectable;

                    if(Objects.equals(state.trackName, "Package Delivery")){
                        powerUpCollectable = new PowerUpCollectable(PowerUpType.LEAD.toString(), spawnPos);
                    }
                    else {
                        powerUpCollectable = new PowerUpCollectable(QUESTION_MARK_POWER_UPS ? PowerUpType.QUESTION_MARK.toString() : PowerUpType.getRandom(server.method_30002().field_9229).toString(), spawnPos);
                    }

                    SPAWNED_POWER_UP_COLLECTABLES.add(powerUpCollectable);
                    broadcastPowerUpCollectable(server, powerUpCollectable);
                }
            }
        }
    }

    /**
     * Unlike spawnPowerUpCollectables there is no occupancy check here, so this can add a second
     * collectable at a position already in use.
     */
    public static void spawnBespokePowerUpCollectable(MinecraftServer server, PowerUpType powerUpType, class_2338 spawnPos){
        PowerUpCollectable powerUpCollectable = new PowerUpCollectable(powerUpType.toString(), spawnPos);
        SPAWNED_POWER_UP_COLLECTABLES.add(powerUpCollectable);
        broadcastPowerUpCollectable(server, powerUpCollectable);
    }

    public static void sendStartingGridPositions(class_3222 player){
        StateSaverAndLoader state = player.field_13995.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        ServerPlayNetworking.send(player, new StartingGridPositionsPayload(state.startingGrid, state.startingGridCornerOfBlock));
    }

    public static void broadcastStartingGridPositions(MinecraftServer server){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            sendStartingGridPositions(serverPlayerEntity);
        }
    }

    public static void sendPowerUpCollectableSpawns(class_3222 player){
        StateSaverAndLoader state = player.field_13995.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        ServerPlayNetworking.send(player, new PowerUpCollectableSpawnsPayload(state.powerUpCollectableSpawnPoints));
    }

    public static void broadcastPowerUpCollectableSpawns(MinecraftServer server){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            sendPowerUpCollectableSpawns(serverPlayerEntity);
        }
    }

    /**
     * The entity id is always 0, which sends the removal down the receiver's position-based
     * branch.
     */
    public static void broadcastPowerUpCollectableRemoved(MinecraftServer server, class_2338 blockPos){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            ServerPlayNetworking.send(serverPlayerEntity, new RemovePowerUpCollectablePayload(blockPos, 0));
        }
    }

    public static void sendPowerUpCollectable(class_3222 player, PowerUpCollectable powerUpCollectable){
        ServerPlayNetworking.send(player, new PowerUpCollectablePayload(powerUpCollectable));
    }

    /**
     * Every live collectable goes out as its own packet.
     */
    public static void sendPowerUpCollectables(class_3222 player){
        for(PowerUpCollectable powerUpCollectable: SPAWNED_POWER_UP_COLLECTABLES){
            sendPowerUpCollectable(player, powerUpCollectable);
        }
    }

    public static void broadcastPowerUpCollectables(MinecraftServer server){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            sendPowerUpCollectables(serverPlayerEntity);
        }
    }

    public static void broadcastPowerUpCollectable(MinecraftServer server, PowerUpCollectable powerUpCollectable){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            sendPowerUpCollectable(serverPlayerEntity, powerUpCollectable);
        }
    }

    public static void broadcastPlayerReachedCheckpoint(MinecraftServer server, CheckpointReachedPayloadS2C payload){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            ServerPlayNetworking.send(serverPlayerEntity, payload);
        }
    }

    public static void broadcastPlayersReachedCheckpoints(MinecraftServer server){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            sendPlayersReachedCheckpoints(serverPlayerEntity);
        }
    }

    /**
     * Each recorded entry goes out as a separate packet; the boat id is looked up at send time, -1
     * when the player is offline or not in a boat.
     */
    public static void sendPlayersReachedCheckpoints(class_3222 serverPlayerEntity){
        for(Map.Entry<CheckpointReachedKeyModel, Long> checkpoint : CHECKPOINTS_REACHED.entrySet()){
            class_3222 otherPlayer = serverPlayerEntity.field_13995.method_3760().method_14602(checkpoint.getKey().player());
            int otherPlayerBoatId = -1;
            if(otherPlayer != null && otherPlayer.method_5854() instanceof class_1690 boatEntity){
                otherPlayerBoatId = boatEntity.method_5628();
            }

            ServerPlayNetworking.send(serverPlayerEntity, new CheckpointReachedPayloadS2C(
                    checkpoint.getKey().player().toString(),
                    checkpoint.getKey().playerName(),
                    checkpoint.getKey().lap(),
                    checkpoint.getKey().checkpoint(),
                    checkpoint.getValue(),
                    otherPlayerBoatId
            ));
        }
    }

    public static void broadcastCheckpoints(MinecraftServer server){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            sendCheckpoints(serverPlayerEntity);
        }
    }

    public static void broadcastBrsTriggers(MinecraftServer server){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            sendBrsTriggers(serverPlayerEntity);
        }
    }

    public static void sendCheckpoints(class_3222 player){
        StateSaverAndLoader state = player.field_13995.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        ServerPlayNetworking.send(player, new CheckpointsPayload(state.checkpoints));
    }

    public static void sendBrsTriggers(class_3222 player){
        StateSaverAndLoader state = player.field_13995.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        ServerPlayNetworking.send(player, new BrsTriggersPayload(state.brsTriggers, state.globalBrsRecoverY));
    }

    /**
     * Moving platforms are serialised through MovingPlatformsPayload.toBytes before sending.
     */
    public static void sendMovingPlatforms(class_3222 serverPlayerEntity){
        StateSaverAndLoader state = serverPlayerEntity.field_13995.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        ServerPlayNetworking.send(serverPlayerEntity, new MovingPlatformsPayload(MovingPlatformsPayload.toBytes(state.movingPlatforms)));
    }

    public static void broadcastMovingPlatforms(MinecraftServer server){
        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            sendMovingPlatforms(serverPlayerEntity);
        }
    }

    /**
     * One payload with the three tuning values from BodkinBoatPayload is built once and sent to
     * every online player.
     */
    public static void broadcastBbConfig(MinecraftServer server){
        BodkinBoatConfigPayload payload = new BodkinBoatConfigPayload(BodkinBoatConfigPayload.dataToBytes(
                BodkinBoatPayload.MOVE_DIV,
                BodkinBoatPayload.CATCH_UP_VEL_MUL,
                BodkinBoatPayload.CATCH_UP_ROT_VEL_MUL
        ));

        for(class_3222 serverPlayerEntity : server.method_3760().method_14571()){
            ServerPlayNetworking.send(serverPlayerEntity, payload);
        }
    }

    /**
     * Returns true when the command must be refused: for a non-player source, or when
     * method_31549().field_7477 is false for the player, each case sending its own message; false
     * lets the command run.
     */
    public static boolean checkIfCreativePlayer(CommandContext<class_2168> context){
        if(!context.getSource().method_43737()){
            context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
            return true;
        }
        else if(!Objects.requireNonNull(context.getSource().method_44023()).method_31549().field_7477){
            context.getSource().method_9226(() -> class_2561.method_43470("Must be a in creative to use this command"), false);
            return true;
        }

        return false;
    }

    /**
     * Probes a region from 0.5 below the boat's box to its bottom, widened by one block on x and z
     * and extended two below and one above; returns 2 for a launch pad, 1 for a mini launch pad
     * and 0 for none.
     */
    public static int getAboveLaunchPadBlock(class_1690 boat) {
        class_238 box = boat.method_5829();
        class_238 box2 = new class_238(box.field_1323, box.field_1322 - 0.5, box.field_1321, box.field_1320, box.field_1322, box.field_1324);

        int i = class_3532.method_15357(box2.field_1323) - 1;
        int j = class_3532.method_15384(box2.field_1320) + 1;
        int k = class_3532.method_15357(box2.field_1322) - 2;
        int l = class_3532.method_15384(box2.field_1325) + 1;
        int m = class_3532.method_15357(box2.field_1321) - 1;
        int n = class_3532.method_15384(box2.field_1324) + 1;

        class_2338.class_2339 mutable = new class_2338.class_2339();

        for(int p = i; p < j; ++p) {
            for(int q = m; q < n; ++q) {
                // r counts how many of the two axes put this column on the rim: corner columns (r
                // = 2) are skipped, rim columns skip the lowest and highest layers, and inner
                // columns check every layer; the first match in scan order decides, so a mini pad
                // met first returns 1 even if a full pad lies further on.
                int r = (p == i || p == j - 1) ? 1 : 0;
                r += (q == m || q == n - 1) ? 1 : 0;
                if (r != 2) {
                    for(int s = k; s < l; ++s) {
                        if (r <= 0 || s != k && s != l - 1) {
                            mutable.method_10103(p, s, q);
                            class_2680 blockState = boat.method_37908().method_8320(mutable);

                            if (blockState.method_27852(BodkinBoatBlocks.LAUNCH_PAD_BLOCK.block)) {
                                return 2;
                            }
                            if (blockState.method_27852(BodkinBoatBlocks.MINI_LAUNCH_PAD_BLOCK.block)) {
                                return 1;
                            }
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Same rim rule as the launch pad probe, but the region reaches 0.5 + extendCheckDown below
     * the box, loops run inclusive of their upper bounds, and a hit is any block with tag
     * field_15467, one of three listed vanilla blocks or one of the mod's seven ice blocks; true
     * on the first hit.
     */
    public static boolean getAboveIceBlocks(class_1690 boat, float extendCheckDown) {
        class_238 box = boat.method_5829();
        class_238 box2 = new class_238(box.field_1323, box.field_1322 - (0.5f + extendCheckDown), box.field_1321, box.field_1320, box.field_1322, box.field_1324);

        int i = class_3532.method_15357(box2.field_1323);
        int j = class_3532.method_15384(box2.field_1320);
        int k = class_3532.method_15357(box2.field_1322) - 1;
        int l = class_3532.method_15384(box2.field_1325) + 1;
        int m = class_3532.method_15357(box2.field_1321);
        int n = class_3532.method_15384(box2.field_1324);

        class_2338.class_2339 mutable = new class_2338.class_2339();

        for(int p = i; p <= j; ++p) {
            for(int q = m; q <= n; ++q) {
                int r = (p == i || p == j - 1) ? 1 : 0;
                r += (q == m || q == n - 1) ? 1 : 0;
                if (r != 2) {
                    for(int s = k; s < l; ++s) {
                        if (r <= 0 || s != k && s != l - 1) {
                            mutable.method_10103(p, s, q);
                            class_2680 blockState = boat.method_37908().method_8320(mutable);

                            if (
                                blockState.method_26164(class_3481.field_15467) ||
                                    blockState.method_27852(class_2246.field_10295) ||
                                    blockState.method_27852(class_2246.field_10225) ||
                                    blockState.method_27852(class_2246.field_10384) ||

                                    blockState.method_27852(BodkinBoatBlocks.RED_ICE_BLOCK.block) ||
                                    blockState.method_27852(BodkinBoatBlocks.WHITE_ICE_BLOCK.block) ||
                                    blockState.method_27852(BodkinBoatBlocks.BLACK_ICE_BLOCK.block) ||
                                    blockState.method_27852(BodkinBoatBlocks.GREY_ICE_BLOCK.block) ||
                                    blockState.method_27852(BodkinBoatBlocks.RED_BLUE_ICE_BLOCK.block) ||
                                    blockState.method_27852(BodkinBoatBlocks.ORANGE_ICE_BLOCK.block) ||
                                    blockState.method_27852(BodkinBoatBlocks.WOODEN_ICE_BLOCK.block)
                            ) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Pitch comes from the vertical delta against the horizontal distance, negated and turned into
     * degrees; yaw comes from dz and dx in degrees minus 90. Both are normalised with
     * method_15393.
     */
    public static PitchAndYaw getPitchAndYawTo(class_243 from, class_243 to){
        // Calculate deltas
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;

        double horizontal = Math.sqrt(dx * dx + dz * dz);

        // Yaw in degrees (offset by 90)
        float pitch = class_3532.method_15393((float) -(class_3532.method_15349(dy, horizontal) * 180.0 / (float) Math.PI));
        float yaw = class_3532.method_15393((float) (class_3532.method_15349(dz, dx) * 180.0 / (float) Math.PI) - 90.0F);

        return new PitchAndYaw(pitch, yaw);
    }

    /**
     * Yaw turns the offset around Y, then pitch turns the result around X: offset (1, 0, 0) with
     * yaw 90 and pitch 0 gives x1 = cos 90° = 0 and z1 = sin 90° = 1, so (0, 0, 1).
     */
    public static class_243 rotateOffset(class_243 offset, float pitch, float yaw) {
        double pitchRad = Math.toRadians(pitch);
        double yawRad = Math.toRadians(yaw);

        // First apply yaw (rotation around Y axis)
        double cosYaw = Math.cos(yawRad);
        double sinYaw = Math.sin(yawRad);

        double x1 = offset.field_1352 * cosYaw - offset.field_1350 * sinYaw;
        double z1 = offset.field_1352 * sinYaw + offset.field_1350 * cosYaw;
        double y1 = offset.field_1351;

        // Then apply pitch (rotation around X axis)
        double cosPitch = Math.cos(pitchRad);
        double sinPitch = Math.sin(pitchRad);

        double y2 = y1 * cosPitch - z1 * sinPitch;
        double z2 = y1 * sinPitch + z1 * cosPitch;
        double x2 = x1;

        return new class_243(x2, y2, z2);
    }

    /**
     * Entries are grouped by player, and each player's best is the highest lap, then the highest
     * checkpoint, with the time of that entry. The leader has the highest lap, then checkpoint,
     * then the earliest time: A at lap 2 checkpoint 3 and B at lap 2 checkpoint 5 gives B, and at
     * equal progress the smaller timestamp wins. An empty map gives null.
     */
    @Nullable
    public static UUID getP1(){
        if(CHECKPOINTS_REACHED.isEmpty()){
            return null;
        }

        // Group by player UUID
        Map<UUID, Map<CheckpointReachedKeyModel, Long>> playerCheckpoints = new HashMap<>();
        for (Map.Entry<CheckpointReachedKeyModel, Long> entry : CHECKPOINTS_REACHED.entrySet()) {
            playerCheckpoints.computeIfAbsent(entry.getKey().player(), k -> new HashMap<>())
                           .put(entry.getKey(), entry.getValue());
        }

        UUID leadingPlayer = null;
        int maxLap = -1;
        int maxCheckpoint = -1;
        long bestTime = Long.MAX_VALUE;

        // Find best progress for each player
        for (Map.Entry<UUID, Map<CheckpointReachedKeyModel, Long>> playerEntry : playerCheckpoints.entrySet()) {
            int playerMaxLap = -1;
            int playerMaxCheckpoint = -1;
            long playerTime = Long.MAX_VALUE;

            // Find the highest lap/checkpoint for this player
            for (Map.Entry<CheckpointReachedKeyModel, Long> checkpoint : playerEntry.getValue().entrySet()) {
                CheckpointReachedKeyModel key = checkpoint.getKey();
                if (key.lap() > playerMaxLap ||
                    (key.lap() == playerMaxLap && key.checkpoint() > playerMaxCheckpoint)) {
                    playerMaxLap = key.lap();
                    playerMaxCheckpoint = key.checkpoint();
                    playerTime = checkpoint.getValue();
                }
            }

            // Compare with current leader
            if (playerMaxLap > maxLap ||
                (playerMaxLap == maxLap && playerMaxCheckpoint > maxCheckpoint) ||
                (playerMaxLap == maxLap && playerMaxCheckpoint == maxCheckpoint && playerTime < bestTime)) {
                leadingPlayer = playerEntry.getKey();
                maxLap = playerMaxLap;
                maxCheckpoint = playerMaxCheckpoint;
                bestTime = playerTime;
            }
        }

        return leadingPlayer;
    }

    /**
     * When true, the tick handler uses countdown marks about 27 seconds earlier than the default
     * ones.
     */
    public static boolean skipCountdown(){
        return false;
    }

    /**
     * Visits every online player once in random order and removes READY_EFFECT, skipping anyone
     * who has gone offline.
     */
    public static void removeReadyStatusFromAll(MinecraftServer server){
        List<UUID> playerUuids = new ArrayList<>(server.method_3760().method_14571().stream().map(entity -> entity.method_5667()).toList());
        while (!playerUuids.isEmpty()) {
            UUID playerUuid = playerUuids.get(server.method_30002().field_9229.method_43048(playerUuids.size()));
            class_3222 serverPlayerEntity = server.method_3760().method_14602(playerUuid);

            if(serverPlayerEntity != null){
                serverPlayerEntity.method_6016(READY_EFFECT);
            }

            playerUuids.remove(playerUuid);
        }
    }

    /**
     * Works only on a dedicated server outside the development environment. It reads two local
     * text files, URL-encodes them into a GET query with time, ip (empty when setIp is false) and
     * the mod version, and prints the response body or the failing status code; any exception, a
     * missing file included, is rethrown as a RuntimeException.
     */
    public static void updateEventInfo(String time, boolean setIp, MinecraftServer server){
        if(!server.method_3816()) {
            System.out.println("Skipping updateEventInfo as not dedicated server");
            return;
        }
        else if(FabricLoader.getInstance().isDevelopmentEnvironment()) {
            System.out.println("Skipping updateEventInfo as debugging");
            return;
        }
        try {
            String password = new String(Files.readAllBytes(Paths.get("password.txt"))).trim();
            String ip = new String(Files.readAllBytes(Paths.get("ip.txt"))).trim();

            String urlString = System.getProperty("bodkin.web", "https://events.example") + "/bodkinBoats/update_event_info.php?password="
                    + URLEncoder.encode(password, StandardCharsets.UTF_8)
                    + "&time="
                    + time
                    + "&ip="
                    + (setIp ? URLEncoder.encode(ip, StandardCharsets.UTF_8) : "")
                    + "&version="
                    + FabricLoader.getInstance().getModContainer("bodkin_boats").get().getMetadata().getVersion();

            URL url = new URL(urlString);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            try {
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }

                        System.out.println("Response: " + response.toString());
                    }
                } else {
                    System.out.println("Failed to update JSON. Response Code: " + responseCode);
                }
            } finally {
                conn.disconnect();
            }
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the offset to the entity position and turns each axis into an integer block coordinate
     * with method_15357.
     */
    public static class_2338 getBlockPos(class_1297 entity, class_243 offset){
        final class_243 pos = entity.method_19538().method_1019(offset);
        int i = class_3532.method_15357(pos.field_1352);
        int j = class_3532.method_15357(pos.field_1351);
        int k = class_3532.method_15357(pos.field_1350);
        return new class_2338(i, j, k);
    }

    /**
     * While DONE_BOUNCE_FOR_THIS_TICK is true the method returns before setting any velocity. A
     * boat with field_5976 set probes three blocks one step ahead in its direction of travel, 0.3
     * up and at -0.5, 0 and +0.5 sideways. A field_10030 block there flips the hit axis at 0.9
     * strength, so x velocity 0.4 becomes -0.36, and sets the flag; otherwise the given x, y, z
     * are applied.
     */
    public static void redirectHorizontalCollision(class_1297 instance, double x, double y, double z, boolean hit_x, boolean hit_z) {
        if(BodkinBoat.DONE_BOUNCE_FOR_THIS_TICK){
            return;
        }

        final class_243 velocity = instance.method_18798();

        if(instance instanceof class_1690 boatEntity && boatEntity.field_5976){
            // Bounce off slime blocks in front of the boat
            class_2680 sideState = class_2246.field_10124.method_9564();
            class_2680 centerState = class_2246.field_10124.method_9564();
            class_2680 otherSideState = class_2246.field_10124.method_9564();

            // Only the first matching branch runs, and a hit axis with zero velocity matches none,
            // leaving all three probes at the field_10124 default, which takes the plain velocity
            // path.
            if(hit_x && velocity.field_1352 > 0){
                sideState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0.5)).method_10069(1, 0, 0));
                centerState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0)).method_10069(1, 0, 0));
                otherSideState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, -0.5)).method_10069(1, 0, 0));
            }
            else if(hit_x && velocity.field_1352 < 0){
                sideState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0.5)).method_10069(-1, 0, 0));
                centerState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0)).method_10069(-1, 0, 0));
                otherSideState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, -0.5)).method_10069(-1, 0, 0));
            }
            else if(hit_z && velocity.field_1350 > 0){
                sideState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0.5, 0.3f, 0)).method_10069(0, 0, 1));
                centerState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0)).method_10069(0, 0, 1));
                otherSideState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(-0.5, 0.3f, 0)).method_10069(0, 0, 1));
            }
            else if(hit_z && velocity.field_1350 < 0){
                sideState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0.5, 0.3f, 0)).method_10069(0, 0, -1));
                centerState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0)).method_10069(0, 0, -1));
                otherSideState = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(-0.5, 0.3f, 0)).method_10069(0, 0, -1));
            }

            if(
                    sideState.method_27852(class_2246.field_10030)
                            ||
                            centerState.method_27852(class_2246.field_10030)
                            ||
                            otherSideState.method_27852(class_2246.field_10030)
            ){
                BodkinBoat.DONE_BOUNCE_FOR_THIS_TICK = true;
                if(hit_x) {
                    instance.method_18800(-0.9f * velocity.field_1352, velocity.field_1351, velocity.field_1350);
                }
                if(hit_z){
                    instance.method_18800(velocity.field_1352, velocity.field_1351, -0.9f * velocity.field_1350);
                }
            }
            else {
                instance.method_18800(x, y, z);
            }
        }
        else if(instance instanceof class_1688 minecartEntity && minecartEntity.field_5976){
            instance.method_18800(
                hit_x ? -velocity.field_1352 : velocity.field_1352,
                velocity.field_1351,
                hit_z ? -velocity.field_1350 : velocity.field_1350
            );
        }
        else{
            instance.method_18800(x, y, z);
        }
    }

    /**
     * Rewrites 13 × 34 = 442 blocks at y 61 (x 578..590, z 1190..1223) to field_10124, each with
     * one particle at a random point inside its block column.
     */
    public static void openNineHole(MinecraftServer server){
        for(int x = 578; x <= 590; x++){
            for(int z = 1190; z <= 1223; z++){
                server.method_30002().method_8501(new class_2338(x, 61, z), class_2246.field_10124.method_9564());
                server.method_30002().method_14199(
                        class_2398.field_46763,
                        (double) x + server.method_30002().field_9229.method_43058(),
                        61,
                        (double) z + server.method_30002().field_9229.method_43058(),
                        1, 0, 0, 0, 1
                );
            }
        }
    }

    /**
     * Restores the same 442 blocks as field_10033; startRacePt2 calls it on music set 9.
     */
    public static void closeNineHole(MinecraftServer server){
        for(int x = 578; x <= 590; x++){
            for(int z = 1190; z <= 1223; z++){
                server.method_30002().method_8501(new class_2338(x, 61, z), class_2246.field_10033.method_9564());
            }
        }
    }

    /**
     * Sends the player one block above the first grid position (block corner or centre per
     * startingGridCornerOfBlock), spawns a new boat 0.5 above them facing the grid direction,
     * switches game mode and mounts them, then resends race status to that player only; it relies
     * on a non-empty grid.
     */
    public static void resetPlayer(class_3222 player, MinecraftServer server){
        player.method_29239();
        player.method_5646();
        RESET_COUNTER += 1;

        StateSaverAndLoader state = server.method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
        if(state.startingGridCornerOfBlock) {
            player.method_6082(state.startingGrid.getFirst().method_10263(), state.startingGrid.getFirst().method_10264() + 1, state.startingGrid.getFirst().method_10260(), true);
        }
        else {
            player.method_6082(
                    state.startingGrid.getFirst().method_10263() + 0.5f,
                    state.startingGrid.getFirst().method_10264() + 1,
                    state.startingGrid.getFirst().method_10260() + 0.5f,
                    true
            );
        }

        final class_1690 boatEntity = new class_1690(
                player.method_51469(),
                player.method_23317(),
                player.method_23318() + 0.5,
                player.method_23321()
        );
        if(Objects.equals(state.trackName, "RC Cars")) {
            boatEntity.method_47884(class_1690.class_1692.field_7725);
        }
        boatEntity.method_36456(state.startingGridDirection);
        player.method_51469().method_8649(boatEntity);
        player.method_7336(class_1934.field_9216);
        player.method_5873(boatEntity, true);

        sendRaceStatus(player, state.musicSet, state.trackName);

        // "Remove" used question mark powerup for player
        if(RACE_STATE == 7){
            for(PowerUpCollectable powerUpCollectable : SPAWNED_POWER_UP_COLLECTABLES){
                broadcastPowerUpCollectableRemoved(server, powerUpCollectable.getBlockPos());
            }
            SPAWNED_POWER_UP_COLLECTABLES.clear();

            // Needs a loop as it can throw ArrayIndexOutOfBoundsException
            for(int i = 0; i <= 3; i++){
                try {
                    for (final class_1297 entity : server.method_30002().method_27909()) {
                        if (entity instanceof FireballPowerUpEntity || entity instanceof class_1545 || entity instanceof class_1481 || entity instanceof class_1634 || entity instanceof class_1542 || entity instanceof class_1303) {
                            entity.method_5768();
                        }
                    }
                    break;
                } catch (ArrayIndexOutOfBoundsException e) {
                    // retry
                }
            }

            class_2338 pos = new class_2338(state.startingGrid.getFirst().method_10263(), state.startingGrid.getFirst().method_10264() - 5, state.startingGrid.getFirst().method_10260());
            if(server.method_30002().method_8320(pos).method_26215()){
                server.method_30002().method_8501(pos, class_2246.field_10201.method_9564());
            }
            else{
                server.method_30002().method_8501(pos, class_2246.field_10124.method_9564());
            }
        }
    }

    /**
     * Same environment checks as updateEventInfo plus an empty track name check, then one GET
     * carrying the time in ms, the URL-encoded track and username, and a credential from its own
     * file; it runs inside the async task, so a rethrown exception ends that task rather than the
     * tick.
     */
    public static void submitTtTime(String track, String username, long timeMs, MinecraftServer server){
        if(!server.method_3816()) {
            System.out.println("Skipping submitTtTime as not dedicated server");
            return;
        }
        else if(FabricLoader.getInstance().isDevelopmentEnvironment()) {
            System.out.println("Skipping submitTtTime as debugging");
            return;
        }
        else if(Objects.equals(track, "")){
            System.out.println("Skipping submitTtTime as no track name set");
            return;
        }

        try {
            String password = new String(Files.readAllBytes(Paths.get("password_tt.txt"))).trim();

            String urlString = System.getProperty("bodkin.web", "https://events.example") + "/bodkinBoats/submit_time_trial_time.php?password="
                    + URLEncoder.encode(password, StandardCharsets.UTF_8)
                    + "&time="
                    + timeMs
                    + "&track="
                    + URLEncoder.encode(track, StandardCharsets.UTF_8)
                    + "&username="
                    + URLEncoder.encode(username, StandardCharsets.UTF_8);

            URL url = new URL(urlString);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                System.out.println("Response: " + response.toString());
            } else {
                System.out.println("Failed to submit TT time. Response Code: " + responseCode);
            }

            conn.disconnect();
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads and trims the JSON file and parses it with Gson; any failure, a missing file included,
     * prints a message and returns null, and onInitialize treats null as no training.
     */
    public static AiTrainingInstructions getAiTrainingInstructions() {
        try {
            Gson gson = new Gson();
            final String txt = new String(Files.readAllBytes(Paths.get("ai_training_instructions.json"))).trim();
            Type type = new TypeToken<AiTrainingInstructions>() {
            }.getType();
            return gson.fromJson(txt, type);
        }
        catch (Exception e){
            System.out.println("No valid training instructions");
            return null;
        }
    }

    /**
     * The score never drops below 100, and one orb worth 2 is spawned for every 2 points lost,
     * rounding up. Score 130 with amount 50 gives 100, a loss of 30 and 15 orbs; each starts
     * within 3 blocks on x and z, one block up, and is pushed up 0.5 with a small random
     * horizontal push.
     */
    public static void spewSlitherScore(MinecraftServer server, class_1657 player, int amount){
        final class_266 scoreObjectiveValue = server.method_3845().method_1170("score");
        if (scoreObjectiveValue instanceof class_266 scoreboardObjective) {
            int score = player.method_7327().method_1180(player, scoreboardObjective).method_55409();
            int newScore = Math.max(score - amount, 100);
            int scoreDiff = score - newScore;
            player.method_7327().method_1180(player, scoreboardObjective).method_55410(newScore);
            // One experience orb worth 2 per 2 points lost
            for(int i=0; i<scoreDiff; i+=2){
                final class_1303 experienceBottleEntity = new class_1303(
                        player.method_37908(),
                        player.method_23317() + ((player.method_37908().field_9229.method_43057() * 6) - 3f),
                        player.method_23318() + 1,
                        player.method_23321() + ((player.method_37908().field_9229.method_43057() * 6) - 3f),
                        2
                );
                experienceBottleEntity.method_5762(
                    player.method_37908().field_9229.method_43057() - 0.5f,
                    0.5,
                    player.method_37908().field_9229.method_43057() - 0.5f
                );
                player.method_37908().method_8649(experienceBottleEntity);
            }
        }
    }
}
