/*
 * Runs the server side of a boat-racing minigame as a Fabric mod. onInitialize registers sounds,
 * network payloads and their receivers, commands, and lifecycle and tick handlers; status effects
 * and entity types are registered earlier, in static field initializers. All race progress lives
 * in public static fields, chiefly RACE_STATE, RACE_CLOCK, MAX_LAPS, CHECKPOINTS_REACHED and
 * SPAWNED_POWER_UP_COLLECTABLES, which the packet receivers, commands and the per-tick handler
 * read and write directly. A race begins when startRace sets RACE_CLOCK to 0. The start-of-tick
 * handler then advances the clock and calls startRacePt2, setRaceGrid and setRaceCountdown in
 * turn, until setRaceGo opens the race. Track layout comes from the StateSaverAndLoader persistent
 * state and is pushed to clients by the send methods when a player joins and by the broadcast
 * methods when a grid is set.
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
import net.minecraft.class_1657;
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
import net.minecraft.class_5904;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8646;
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
import uk.co.pelnonia.bodkin_boats.entities.fireball_power_up.FireballPowerUpEntity;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;
import uk.co.pelnonia.bodkin_boats.items.BodkinBoatItems;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.misc.OtherModsLoaded;
import uk.co.pelnonia.bodkin_boats.misc.PitchAndYaw;
import uk.co.pelnonia.bodkin_boats.misc.RgbColor;
import uk.co.pelnonia.bodkin_boats.music.MusicSystem;
import uk.co.pelnonia.bodkin_boats.network.BoatColorPayload;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatConfigPayload;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.network.BrsTriggersPayload;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayload;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayloadS2C;
import uk.co.pelnonia.bodkin_boats.network.CheckpointsPayload;
import uk.co.pelnonia.bodkin_boats.network.DoingReadyCheckPayload;
import uk.co.pelnonia.bodkin_boats.network.GivePowerUpPayload;
import uk.co.pelnonia.bodkin_boats.network.HonkPayload;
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
import uk.co.pelnonia.bodkin_boats.network.TrackCamerasPayload;
import uk.co.pelnonia.bodkin_boats.network.UnBeePayload;
import uk.co.pelnonia.bodkin_boats.network.UsedPowerUpPayload;
import uk.co.pelnonia.bodkin_boats.network.ViewRaceResultsPayload;
import uk.co.pelnonia.bodkin_boats.physics.BoatPhysics;
import uk.co.pelnonia.bodkin_boats.track.BbDatabase;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;
import uk.co.pelnonia.bodkin_boats.track.CheckpointReachedKeyModel;
import uk.co.pelnonia.bodkin_boats.track.HornHandler;
import uk.co.pelnonia.bodkin_boats.track.PowerUpCollectable;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;
import uk.co.pelnonia.bodkin_boats.track.ReadyCommand;
import uk.co.pelnonia.bodkin_boats.track.ResetCommand;
import uk.co.pelnonia.bodkin_boats.track.TrackCamera;

/**
 * Holds the mod's shared state as static fields, so every value is global to the server process.
 * Receivers, commands and the tick handler all read and write these fields without any locking.
 * Most receivers hop onto the server thread with execute first. The fields are reset only where
 * setRaceIdle, setRaceGrid or the world unload handler reassign them.
 */
public class BodkinBoats implements ModInitializer {
	public static String MOD_ID = "bodkin_boats";
	/**
	 * Stays empty until onInitialize reads the version from this mod's loader metadata.
	 */
	public static String MOD_VERSION = "";

	/**
	 * When true, spawnPowerUpCollectables places QUESTION_MARK collectables; when false it draws a
	 * type from PowerUpType.getRandom. Music set 11 overrides both and always places LEAD.
	 */
	public static boolean QUESTION_MARK_POWER_UPS = true;

	/**
	 * Holds NtpTimeSync time, refreshed at the start of each tick only when method_3816 reports a
	 * dedicated server; on other servers it stays 0.
	 */
	public static long TICK_TIME_STAMP = 0;

	/**
	 * Counts ticks while RACE_STATE is 7. At 20 * 60 = 1200 ticks it resets to 0 and the
	 * empty-server check runs, so the check happens once per 1200 ticks.
	 */
	public static int TIME_TRIAL_CHECK_ANYONE_ONLINE_TICK_COUNTER = 0;

	/**
	 * Effects are registered as static initializers, so they exist as soon as the class loads,
	 * before onInitialize runs. The handles are later passed to method_6092, method_6016 and
	 * method_6059 throughout this class.
	 */
	public static final class_6880<class_1291> INVERSION_EFFECT = class_2378.method_47985(
		class_7923.field_41174,
		class_2960.method_60655(MOD_ID, "inversion"),
		new InversionEffect()
	);

	public static final class_6880<class_1291> WARP_EFFECT = class_2378.method_47985(
		class_7923.field_41174,
		class_2960.method_60655(MOD_ID, "warp"),
		new WarpEffect()
	);

	public static final class_6880<class_1291> SHIELD_EFFECT = class_2378.method_47985(
		class_7923.field_41174,
		class_2960.method_60655(MOD_ID, "shield"),
		new ShieldEffect()
	);

	public static final class_6880<class_1291> SPECTATOR_CAM_EFFECT = class_2378.method_47985(
		class_7923.field_41174,
		class_2960.method_60655(MOD_ID, "spectator_cam"),
		new SpectatorCamEffect()
	);

	public static final class_6880<class_1291> DH_GEN_EFFECT = class_2378.method_47985(
			class_7923.field_41174,
			class_2960.method_60655(MOD_ID, "dh_gen"),
			new DhGenEffect()
	);

	public static final class_6880<class_1291> NO_GLIDING_EFFECT = class_2378.method_47985(
			class_7923.field_41174,
			class_2960.method_60655(MOD_ID, "no_gliding"),
			new NoGlidingEffect()
	);

	public static final class_6880<class_1291> LOADING_SCREEN_EFFECT = class_2378.method_47985(
			class_7923.field_41174,
			class_2960.method_60655(MOD_ID, "loading_screen"),
			new LoadingScreenEffect().method_55649(15)
	);

	public static final class_6880<class_1291> VEXING_EFFECT = class_2378.method_47985(
			class_7923.field_41174,
			class_2960.method_60655(MOD_ID, "vexing"),
			new VexingEffect()
	);

	public static final class_6880<class_1291> GHOST_EFFECT = class_2378.method_47985(
			class_7923.field_41174,
			class_2960.method_60655(MOD_ID, "ghost"),
			new GhostEffect().method_55649(15)
	);

	public static final class_6880<class_1291> READY_EFFECT = class_2378.method_47985(
			class_7923.field_41174,
			class_2960.method_60655(MOD_ID, "ready"),
			new ReadyEffect()
	);

	/**
	 * These sound events are assigned in onInitialize and are null until it has run, so nothing
	 * may play them earlier.
	 */
	public static class_3414 MAIN_MENU_MUSIC;
	public static class_3414 LARGE_COLLISION_SOUND;
	public static class_3414 SMALL_COLLISION_SOUND;
	public static class_3414 COUNTDOWN_SOUND;
	public static class_3414 GO_SOUND;
	public static class_3414 QUESTION_MARK_SPIN_END_SOUND;
	public static class_3414 HONK_SOUND;
	public static class_3414 HOT_POTATO_TICK_1_SOUND;
	public static class_3414 HOT_POTATO_TICK_2_SOUND;
	public static class_3414 HOT_POTATO_TICK_3_SOUND;
	public static class_3414 HOT_POTATO_TICK_4_SOUND;
	public static class_3414 LAUNCH_PAD_SOUND;


	/**
	 * Collectables currently placed on the track. spawnPowerUpCollectables keeps at most one per
	 * spawn point, but spawnBespokePowerUpCollectable adds without that check. The list is cleared
	 * on world unload, in startRacePt2 and on time-trial resets, with a removal broadcast in the
	 * last two cases.
	 */
	public static List<PowerUpCollectable> SPAWNED_POWER_UP_COLLECTABLES = new ArrayList<>();
	/**
	 * Maps a player UUID, name, lap and checkpoint to the timestamp reported for reaching it. A
	 * repeated report for the same lap and checkpoint overwrites the old time. setRaceGrid seeds
	 * lap 0, checkpoint 0 for each gridded player. setRaceIdle and setRaceGrid replace the whole
	 * map with a new one rather than clearing it.
	 */
	public static Map<CheckpointReachedKeyModel, Long> CHECKPOINTS_REACHED = new HashMap<>();

	/**
	 * Finishing order counter. The checkpoint receiver increments it when a lap above MAX_LAPS
	 * arrives, so the first finisher is announced as P1; setRaceIdle and setRaceGrid zero it.
	 */
	public static int PLAYERS_FINISHED = 0;

	/**
	 * Incremented once by each resetPlayer call.
	 */
	public static int RESET_COUNTER = 0;

	/**
	 * Boat tuning values shared with other code. resetPlayer raises ACACIA_BOAT_SPEED_SCALE to 0.9
	 * when MusicSystem.set is 7, and nothing in this class sets it back.
	 */
	public static float ACACIA_BOAT_SCALE = 0.2f;
	public static class_243 ACACIA_BOAT_PASSENGER_OFFSET = new class_243(0, -0.5, 0);
	public static float ACACIA_BOAT_SPEED_SCALE = 0.2f;

	/**
	 * AI training runners. Each non-null runner gets onTick every server tick. Both are
	 * interrupted and set to null when a world whose method_8597().comp_648() is true unloads.
	 */
	public static TrainEvToBucket TRAIN_EV_TO_BUCKET = null;
	public static TrainFindRacingLineBills TRAIN_FIND_RACING_LINE_BILLS = null;


	/**
	 * Mod entity types, registered at class load under MOD_ID identifiers with method_18385 sizes
	 * of 0.5 and 1.
	 */
	public static final class_1299<FireballPowerUpEntity> FIREBALL_POWER_UP_ENTITY = class_2378.method_10230(
			class_7923.field_41177,
			class_2960.method_60655(BodkinBoats.MOD_ID, "fireball_power_up_entity"),
			FabricEntityTypeBuilder.create(class_1311.field_17715, (class_1299.class_4049<FireballPowerUpEntity>) FireballPowerUpEntity::new).
                    dimensions(class_4048.method_18385(0.5f, 0.5f)).
					build()
	);

	public static final class_1299<WallEntity> WALL_ENTITY = class_2378.method_10230(
			class_7923.field_41177,
			class_2960.method_60655(BodkinBoats.MOD_ID, "wall_entity"),
			FabricEntityTypeBuilder.create(class_1311.field_17715, (class_1299.class_4049<WallEntity>) WallEntity::new).
                    dimensions(class_4048.method_18385(1f, 1f)).
                    build()
	);

	/**
	 * Values used in this class: -1 idle (setRaceIdle), 4 on the grid (setRaceGrid), 3, 2 and 1
	 * countdown, 0 racing (setRaceGo), 5 and 6 for the music set 9 sequence, 7 time trial, 8
	 * Football and 10 Slither. State 9 stops the clock from calling startRacePt2 and setRaceGrid.
	 * Checkpoint reports count only in state 0.
	 */
	public static int RACE_STATE = -1;

	/**
	 * Number of laps to finish a race; Football also uses it as the goal total that wins. It is -1
	 * while idle.
	 */
	public static int MAX_LAPS = -1;
	/**
	 * Ticks since startRace, or -1 when stopped; the tick handler advances it only while it is not
	 * -1. The music set 9 sequence jumps it to 1000.
	 */
	public static int RACE_CLOCK = -1;

	/**
	 * NtpTimeSync time of the last state change, sent to clients in RaceStatePayload. Slither
	 * measures its 15-minute limit from it.
	 */
	public static long RACE_STATE_TIMESTAMP = -1;

	/**
	 * Sent to clients with every race status; startRace clears it.
	 */
	public static boolean DOING_READY_CHECK = false;

	/**
	 * Edge length, in blocks, of the cube around the media room block inside which players count
	 * as not signed up (see playerSignedUp).
	 */
	public static final int MEDIA_ROOM_SIZE = 5;
	/**
	 * The player with this UUID must be online for the music set 9 sequence, and must walk to
	 * OPEN_NINE_HOLE_TRIGGER_POS to advance it.
	 */
	public static final UUID FORHEAD_UUID = UUID.fromString("00000000-0000-4000-8000-000000000001");
	/**
	 * The sequence advances once that player is less than 2 blocks from this point.
	 */
	public static final class_243 OPEN_NINE_HOLE_TRIGGER_POS = new class_243(583, 56, 1206);

    @Override
	public void onInitialize() {
		MOD_VERSION = FabricLoader.getInstance().getModContainer(MOD_ID).orElseThrow(
			() -> new RuntimeException("(BodkinBoats) Can't get version of self!")
		).getMetadata().getVersion().toString();

		// NtpTimeSync failure is rethrown, which aborts mod initialization. Timestamps, checkpoint
		// times and the Slither timer all come from NtpTimeSync.getTrueTime.
		try {
			NtpTimeSync.init();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// getAiTrainingInstructions returns null when the file is missing or unreadable, and then
		// nothing happens. A blank mode or an unknown mode is only logged. Only TRAIN_EV_TO_BUCKET
		// starts training, passing intVal1 and intVal2.
		var ain = BodkinBoats.getAiTrainingInstructions();
		if(ain != null){
			if(Objects.equals(ain.mode, "")){
				System.out.println("AI training instructions have no mode set");
			}
			else if(Objects.equals(ain.mode, "TRAIN_EV_TO_BUCKET")){
				TRAIN_EV_TO_BUCKET = new TrainEvToBucket(false);
				TRAIN_EV_TO_BUCKET.train(ain.intVal1, ain.intVal2, true);
			}
			else {
				System.out.println("AI training instructions have invalid mode");
			}
		}

		// BodkinBoatPayload is registered for both directions under one id, so the same codec
		// decodes client packets and encodes server packets.
		PayloadTypeRegistry.playC2S().register(BodkinBoatPayload.PACKET_ID, BodkinBoatPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(BodkinBoatPayload.PACKET_ID,
				(payload, context) -> BodkinBoatPayload.onServerReceive(payload, context));
		PayloadTypeRegistry.playS2C().register(BodkinBoatPayload.PACKET_ID, BodkinBoatPayload.CODEC);

		PayloadTypeRegistry.playS2C().register(BodkinBoatConfigPayload.PACKET_ID, BodkinBoatConfigPayload.CODEC);

		PayloadTypeRegistry.playS2C().register(CheckpointsPayload.PACKET_ID, CheckpointsPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(BrsTriggersPayload.PACKET_ID, BrsTriggersPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(PowerUpCollectablePayload.PACKET_ID, PowerUpCollectablePayload.CODEC);

		PayloadTypeRegistry.playC2S().register(RemovePowerUpCollectablePayload.PACKET_ID, RemovePowerUpCollectablePayload.CODEC);
		// Runs on the server thread. It removes every collectable at the reported position, so
		// duplicates added by spawnBespokePowerUpCollectable go too, then tells every client to
		// drop it.
		ServerPlayNetworking.registerGlobalReceiver(RemovePowerUpCollectablePayload.PACKET_ID, (payload, context) -> context.server().execute(() -> {
			SPAWNED_POWER_UP_COLLECTABLES.removeIf(x -> x.pos.equals(payload.pos()));
			broadcastPowerUpCollectableRemoved(context.server(), payload.pos());
		}));
		PayloadTypeRegistry.playS2C().register(RemovePowerUpCollectablePayload.PACKET_ID, RemovePowerUpCollectablePayload.CODEC);

		PayloadTypeRegistry.playC2S().register(CheckpointReachedPayload.PACKET_ID, CheckpointReachedPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(CheckpointReachedPayload.PACKET_ID, (payload, context) -> context.server().execute(() -> {
			// Reports are counted only while racing (state 0); reports during the grid, countdown,
			// idle or special-mode states are dropped.
			if (BodkinBoats.RACE_STATE != 0) {
				return;
			}

			// Players failing playerSignedUp are dropped: those in game mode field_9219, those
			// with SPECTATOR_CAM_EFFECT, and those inside the media room.
			if (!playerSignedUp(context.player(), context.server())) {
				return;
			}

			//Sanity check
			if(payload.lap() > BodkinBoats.MAX_LAPS + 1 || (payload.lap() == BodkinBoats.MAX_LAPS + 1 && payload.checkpoint() > 1)){
				return;
			}

			// Lap and checkpoint are part of the key, so each pass is kept as a separate entry,
			// and the timestamp is the one the client sent.
			var key = new CheckpointReachedKeyModel(
				context.player().method_5667(),
				context.player().method_7334().getName(),
				payload.lap(),
				payload.checkpoint()
			);
			CHECKPOINTS_REACHED.put(
				key,
				payload.timestamp()
			);

			// Relays the report to every online player, sender included. It carries the sender's
			// vehicle entity id when that vehicle is a class_1690, and -1 otherwise.
			broadcastPlayerReachedCheckpoint(
				context.server(),
				new CheckpointReachedPayloadS2C(
						context.player().method_5845(),
						context.player().method_7334().getName(),
						payload.lap(),
						payload.checkpoint(),
						payload.timestamp(),
						context.player().method_5854() instanceof class_1690 ? Objects.requireNonNull(context.player().method_5854()).method_5628() : -1
				)
			);

			// A lap above MAX_LAPS means the line was crossed after the final lap; with MAX_LAPS
			// 3, the first lap 4 report finishes the player.
			if(key.lap() > BodkinBoats.MAX_LAPS){
				BodkinBoats.PLAYERS_FINISHED += 1;

				// The announcement uses PLAYERS_FINISHED after the increment, so the second
				// finisher reads as P2.
				context.server().method_3760().method_43514(
						class_2561.method_30163(context.player().method_5477().method_10858(32).trim() + " has finished in P" + BodkinBoats.PLAYERS_FINISHED + "!"),
						false
				);

				//Drop the leashes held by or attached to the finished player's boat
				var finishedBoat = context.player().method_5854() instanceof class_1690 ? (class_1690)(context.player().method_5854()) : null;
				if(finishedBoat != null){
					finishedBoat.method_5932(true, false);

					for (class_1297 e : context.server().method_30002().method_27909()) {
						if (e instanceof class_9817 l) {
							var lh = l.method_60952();
							if(lh != null){
								if(lh.method_5628() == context.player().method_5628() || lh.method_5628() == finishedBoat.method_5628()){
									l.method_5932(true, false);
								}
							}
						}
					}
				}

				//TODO- improve/remove this
				var bill = context.server().method_3760().method_14602(UUID.fromString("00000000-0000-4000-8000-000000000002"));
				if(bill != null) {
					bill.method_43496(
							class_2561.method_30163("Don't forget to end the race when the last player finishes")
					);
				}

				// Plays class_3417.field_14709 at the player's position in category field_15248,
				// at volume 1 and pitch 1.
				context.player().method_37908().method_47967(
						null,
						context.player().method_23317(),
						context.player().method_23318(),
						context.player().method_23321(),
						class_3417.field_14709,
						class_3419.field_15248,
						1,
						1,
						0L
				);

				// Strips the five power-up effects so none carries over after the finish.
				context.player().method_6016(WARP_EFFECT);
				context.player().method_6016(INVERSION_EFFECT);
				context.player().method_6016(VEXING_EFFECT);
				context.player().method_6016(SHIELD_EFFECT);
				context.player().method_6016(GHOST_EFFECT);
			}
		}));

		// These payloads are only sent by the server, so only the S2C side is registered.
		PayloadTypeRegistry.playS2C().register(RaceStatePayload.PACKET_ID, RaceStatePayload.CODEC);

		PayloadTypeRegistry.playS2C().register(DoingReadyCheckPayload.PACKET_ID, DoingReadyCheckPayload.CODEC);

		PayloadTypeRegistry.playS2C().register(MediaRoomPayload.PACKET_ID, MediaRoomPayload.CODEC);

		PayloadTypeRegistry.playS2C().register(TrackCamerasPayload.PACKET_ID, TrackCamerasPayload.CODEC);

		PayloadTypeRegistry.playS2C().register(PowerUpCollectableSpawnsPayload.PACKET_ID, PowerUpCollectableSpawnsPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(StartingGridPositionsPayload.PACKET_ID, StartingGridPositionsPayload.CODEC);

		PayloadTypeRegistry.playS2C().register(CheckpointReachedPayloadS2C.PACKET_ID, CheckpointReachedPayloadS2C.CODEC);

		PayloadTypeRegistry.playS2C().register(ViewRaceResultsPayload.PACKET_ID, ViewRaceResultsPayload.CODEC);

		PayloadTypeRegistry.playC2S().register(SpawnExperiencePayload.PACKET_ID, SpawnExperiencePayload.CODEC);
		// Unlike the other receivers, this lambda does not go through server.execute. It acts only
		// in state 10, spawning a class_1303 at the client-given coordinates with the client-given
		// amount.
		ServerPlayNetworking.registerGlobalReceiver(SpawnExperiencePayload.PACKET_ID, (payload, context) -> {
			if(RACE_STATE == 10) {
				//TODO- check for player
				var experienceBottleEntity = new class_1303(
					context.server().method_30002(),
					payload.x(),
					payload.y(),
					payload.z(),
					payload.amount()
				);
				context.server().method_30002().method_8649(experienceBottleEntity);
			}
		});

		PayloadTypeRegistry.playC2S().register(RanIntoSnakePayload.PACKET_ID, RanIntoSnakePayload.CODEC);
		// Halves the player's "score" objective value, but never below 100. A score of 350 becomes
		// 175, and 150 becomes 100. The chat line reports score / 2 of the old value. With no such
		// objective, score stays 0 and the message says 0 points.
		ServerPlayNetworking.registerGlobalReceiver(RanIntoSnakePayload.PACKET_ID, (payload, context) -> {
			int score = 0;

			var maybeScore = context.server().method_3845().method_1170(
				"score"
			);
			if(maybeScore instanceof class_266 scoreboardObjective) {
				score = context.player().method_7327().method_1180(context.player(), scoreboardObjective)
						.method_55409();

				context.player().method_7327().method_1180(context.player(), scoreboardObjective)
						.method_55410(Math.max(score / 2, 100));
			}

			//TODO- verify player actually ran in to a snake
			context.server().method_3760().method_43514(
					class_2561.method_30163(context.player().method_5477().method_10858(32).trim() + " crashed in to " + payload.ranInTo() + ", dropping " + (score / 2) + " points!").method_36136(class_2583.field_24360.method_36139(0xFF3344)).getFirst(),
					false
			);
		});

		PayloadTypeRegistry.playS2C().register(GivePowerUpPayload.PACKET_ID, GivePowerUpPayload.CODEC);

		//TODO- validation before firing
		PayloadTypeRegistry.playC2S().register(UsedPowerUpPayload.PACKET_ID, UsedPowerUpPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(UsedPowerUpPayload.PACKET_ID, (payload, context) -> context.server().execute(() -> {
			// Effects need the player to be controlling a vehicle (method_49694), and that vehicle
			// must be a class_1690. Otherwise nothing happens, not even the sound.
			PowerUpType powerUpType = PowerUpType.fromString(payload.powerUp());

			class_1297 controllingVehicle = context.player().method_49694();

			if(controllingVehicle == null){
				return;
			}

			//TODO- further power-up specifc verification (eg for homing)

			if(controllingVehicle instanceof class_1690 boatEntity) {

				// Plays the sound returned by powerUpType.getSound at the player's position before
				// the type-specific action.
				context.player().method_37908().method_47967(
					null,
					context.player().method_23317(),
					context.player().method_23318(),
					context.player().method_23321(),
					powerUpType.getSound(),
					class_3419.field_15248,
					1,
					1,
					0L
				);

				if(powerUpType == PowerUpType.FIREBALL){
					// Sets the fireball's owner to the sender. Exactly four custom bytes are read
					// as a big-endian int entity id. That entity becomes the target only if it
					// exists in the sender's world.
					FireballPowerUpEntity fireballPowerUpEntity = FIREBALL_POWER_UP_ENTITY.method_5883(
							context.player().method_37908()
					);
					if(fireballPowerUpEntity != null) {
						fireballPowerUpEntity.owner = context.player();

						if(payload.customBytes().length == 4) {
                            ByteBuffer byteBuffer = ByteBuffer.wrap(payload.customBytes());
							int entityId = byteBuffer.getInt();
                            class_1297 entity = context.player().method_37908().method_8469(entityId);
                            if(entity != null){
								fireballPowerUpEntity.target = entity;
                            }
						}

						// Spawns five velocity steps ahead of the reported position and 1.5 blocks
						// up. For example, x 10 with velocity x 0.4 gives x 12.
						fireballPowerUpEntity.method_60949(
							new class_243(
								payload.position().x() + (payload.velocity().x() * 5),
								payload.position().y() + 1.5f,
								payload.position().z() + (payload.velocity().z() * 5)
							),
							0, 0
						);

						// A nearly stopped boat, with speed below 0.3, aims by its rotation plus
						// 90 degrees: rotation 0 gives cos 90° = 0 and sin 90° = 1, so velocity
						// (0, 0, 1). A moving boat fires at twice its horizontal velocity, with y
						// set to 0.
						if(payload.velocity().length() < 0.3f){
							float velX = (float)Math.cos(((payload.rotation() + 90f) * Math.PI) / 180.0);
							float velZ = (float)Math.sin(((payload.rotation() + 90f) * Math.PI) / 180.0);
							fireballPowerUpEntity.method_18800(velX, 0, velZ);
						}
						else{
							fireballPowerUpEntity.method_18800(payload.velocity().x() * 2, 0, payload.velocity().z() * 2);
						}

						context.player().method_37908().method_8649(fireballPowerUpEntity);
						//TODO- prevent collision with sender
					}
				}
				else if (powerUpType == PowerUpType.BLAZE){
					// Blaze and turtle entities get method_5971, are placed one block above the
					// boat's block position, then spawned. A null from method_5883 skips the
					// spawn.
					class_1545 blazeEntity = class_1299.field_6099.method_5883(
							context.player().method_37908()
					);
					if(blazeEntity != null) {
						blazeEntity.method_5971();
						blazeEntity.method_5725(
							boatEntity.method_24515().method_10069(0, 1, 0),
							0,0
						);
						context.player().method_37908().method_8649(blazeEntity);
					}
				}
				else if (powerUpType == PowerUpType.TURTLE) {
					class_1481 turtleEntity = class_1299.field_6113.method_5883(
							context.player().method_37908()
					);
					if(turtleEntity != null) {
						turtleEntity.method_5971();
						turtleEntity.method_5725(
							boatEntity.method_24515().method_10069(0, 1, 0),
							0,0
						);
						context.player().method_37908().method_8649(turtleEntity);
					}
				}
				else if (powerUpType == PowerUpType.SHIELD) {
					// Durations are in ticks: shield 100, warp 100, vex 70 at amplifier 1 with the
					// two trailing flags true and false, and ghost 200.
					context.player().method_6092(new class_1293(SHIELD_EFFECT, 100));
				}
				else if (powerUpType == PowerUpType.WARP) {
					context.player().method_6092(new class_1293(WARP_EFFECT, 100));
				}
				else if (powerUpType == PowerUpType.VEX) {
					context.player().method_6092(new class_1293(VEXING_EFFECT, 70, 1, true, false));
				}
				else if (powerUpType == PowerUpType.GHOST) {
					context.player().method_6092(new class_1293(GHOST_EFFECT, 200));
				}
				else if (powerUpType == PowerUpType.LEAD) {
					// Lead targets: a player riding a class_1690 is attached to the boat and the
					// handler returns. A class_1545 or class_1481 with no holder is attached to
					// the player. A class_1531 is attached to the boat. Any other entity is
					// ignored. Without four id bytes the player gets a message.
					if(payload.customBytes().length == 4) {
						ByteBuffer byteBuffer = ByteBuffer.wrap(payload.customBytes());
						int entityId = byteBuffer.getInt();
						class_1297 entity = context.player().method_37908().method_8469(entityId);
						if(entity instanceof class_1657 playerEntity) {
							class_1297 playerVehicle = playerEntity.method_5854();
                            if (playerVehicle instanceof class_1690) {
								boatEntity.method_60964(playerEntity, true);
								return;
                            }
						}

						if(entity instanceof class_1545 blazeEntity) {
							if(blazeEntity.method_60952() == null) {
								blazeEntity.method_60964(context.player(), true);
							}
						}
						else if(entity instanceof class_1481 turtleEntity) {
							if(turtleEntity.method_60952() == null) {
								turtleEntity.method_60964(context.player(), true);
							}
						}
						else if (entity instanceof class_1531 armorStandEntity)
						{
							boatEntity.method_60964(armorStandEntity, true);
						}
					}
					else{
						context.player().method_43496(
							class_2561.method_30163("No lead target")
						);
					}
				}
			}
		}));

		PayloadTypeRegistry.playS2C().register(SpinOutPayload.PACKET_ID, SpinOutPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(UnBeePayload.PACKET_ID, UnBeePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ToTrackPayload.PACKET_ID, ToTrackPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(TimeSyncPayload.PACKET_ID, TimeSyncPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(MovingPlatformsPayload.PACKET_ID, MovingPlatformsPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(BoatColorPayload.PACKET_ID, BoatColorPayload.CODEC);

		PayloadTypeRegistry.playC2S().register(HonkPayload.PACKET_ID, HonkPayload.CODEC);
		// Stores the honk state against the boat's entity id. While honking, a further execute
		// pass calls method_5932 on the boat and releases entities held by the player or boat.
		// Held boats and players are released only when honkBar exceeds 400; any other held entity
		// is released on any honk.
		ServerPlayNetworking.registerGlobalReceiver(HonkPayload.PACKET_ID, (payload, context) -> context.server().execute(() -> {
			var vehicle = context.player().method_5854();
			if(vehicle instanceof class_1690 boat) {
				HornHandler.setHonk(boat.method_5628(), payload.honking());

				if(payload.honking()) {
					context.server().execute(() -> {
                        boat.method_5932(true, false);

						for (class_1297 e : context.server().method_30002().method_27909()) {
							if (e instanceof class_9817 l) {
								var lh = l.method_60952();
                                if(lh != null){
									if(lh.method_5628() == context.player().method_5628() || lh.method_5628() == boat.method_5628()){
										//Leashes on boats and players only break with a long enough honk
										if (e instanceof class_1690 || e instanceof class_1657) {
											if(payload.honkBar() > 400){
												l.method_5932(true, false);
											}
										}
										else {
											l.method_5932(true, false);
										}
                                    }
                                }
                            }
						}
                    });
				}
			}
		}));

		PayloadTypeRegistry.playC2S().register(SubmitTtTimePayload.PACKET_ID, SubmitTtTimePayload.CODEC);
		// The track name comes from the persistent state and the username from the player's
		// profile; submitTtTime applies its own skip rules.
		ServerPlayNetworking.registerGlobalReceiver(SubmitTtTimePayload.PACKET_ID, (payload, context) -> context.server().execute(() -> {
			StateSaverAndLoader state = (StateSaverAndLoader) context.server().method_30002().method_17983()
					.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

			BodkinBoats.submitTtTime(
					state.trackName,
					context.player().method_7334().getName(),
					payload.timeMs(),
					context.server()
			);
		}));

		// Each sound event is registered under MOD_ID with the same path as its sound id, and the
		// returned handle is kept in the matching static field.
		MAIN_MENU_MUSIC = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "main_menu_music"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "main_menu_music"))
		);
		LARGE_COLLISION_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "large_collision"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "large_collision"))
		);
		SMALL_COLLISION_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "small_collision"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "small_collision"))
		);
		COUNTDOWN_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "countdown"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "countdown"))
		);
		GO_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "go"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "go"))
		);
		QUESTION_MARK_SPIN_END_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "question_mark_spin_end"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "question_mark_spin_end"))
		);
		HONK_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "honk"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "honk"))
		);
		HOT_POTATO_TICK_1_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "hot_potato_tick_1"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "hot_potato_tick_1"))
		);
		HOT_POTATO_TICK_2_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "hot_potato_tick_2"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "hot_potato_tick_2"))
		);
		HOT_POTATO_TICK_3_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "hot_potato_tick_3"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "hot_potato_tick_3"))
		);
		HOT_POTATO_TICK_4_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "hot_potato_tick_4"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "hot_potato_tick_4"))
		);
		LAUNCH_PAD_SOUND = class_2378.method_10230(
				class_7923.field_41172,
				class_2960.method_60655(BodkinBoats.MOD_ID, "launch_pad"),
				class_3414.method_47908(class_2960.method_60655(BodkinBoats.MOD_ID, "launch_pad"))
		);

		// Physics and the power-up argument type are set up before the command inits; each command
		// registers itself in its own init.
		BoatPhysics.init();

		PowerUpArgumentType.init();

		AddCheckpointCommand.init();
		MoveCheckpointCommand.init();
		RemoveCheckpointCommand.init();
		AddBrsTriggerCommand.init();
		RemoveBrsTriggerCommand.init();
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

		TrainEvToBucketStateTestCommand.init();
		TrainFindRacingLineBillsCommand.init();

		//server, world
		ServerWorldEvents.LOAD.register((minecraftServer, serverWorld) -> {
			StateSaverAndLoader state = (StateSaverAndLoader) minecraftServer.method_30002().method_17983()
					.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

			if(state.timeTrial){
				BodkinBoats.setRaceCountdown(minecraftServer, 7);	//Time Trial
			}

			BbPathfinding.PATHS.clear();

			if(serverWorld.method_8597().comp_648()) {
				if(Objects.equals(state.trackName, "TRAIN_EV_TO_BUCKET")) {
					if(BodkinBoats.TRAIN_EV_TO_BUCKET != null) {
						BodkinBoats.TRAIN_EV_TO_BUCKET.trainingThread.interrupt();
					}
					BodkinBoats.TRAIN_EV_TO_BUCKET = new TrainEvToBucket(true);
				}
			}
		});

		// Empties the collectables and sets RACE_STATE to -1 directly, without the broadcast
		// setRaceIdle would send. For a world with comp_648 true, both training threads are
		// interrupted and their runners set to null.
		ServerWorldEvents.UNLOAD.register((minecraftServer, serverWorld) -> {
			SPAWNED_POWER_UP_COLLECTABLES.clear();
			RACE_STATE = -1;

			BbPathfinding.PATHS.clear();

			if(serverWorld.method_8597().comp_648()) {
				if(BodkinBoats.TRAIN_EV_TO_BUCKET != null) {
					BodkinBoats.TRAIN_EV_TO_BUCKET.trainingThread.interrupt();
				}
				BodkinBoats.TRAIN_EV_TO_BUCKET = null;

				if(BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS != null) {
					BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS.trainingThread.interrupt();
				}
				BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS = null;
			}
		});

		//server
		ServerLifecycleEvents.SERVER_STARTED.register((server) -> BodkinBoats.updateEventInfo("KEEP", true, server));

		//server
		ServerLifecycleEvents.SERVER_STOPPING.register((server) -> {
			BodkinBoats.updateEventInfo("KEEP", false, server);
		});

		//world var is missing
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// Sends the joiner the full track and race picture, then pushes a time-sync reading
			// and the networking config to all players. Time-trial saves are forced back into
			// state 7 on every join.
			StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
					.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

			if(state.timeTrial){
				BodkinBoats.setRaceCountdown(server, 7);	//Time Trial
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
			// A newly joined player starts without READY_EFFECT.
			handler.method_32311().method_6016(READY_EFFECT);

			// With Immersive Portals loaded, keeps chunks loaded for the joiner around each
			// checkpoint and track camera at radius 16. The chunk coordinate is floor(x / 16), so
			// x -5 gives -1 and x 37 gives 2.
			if (OtherModsLoaded.isImmersivePortalsLoaded()) {
				for (Checkpoint checkpoint : state.checkpoints) {
					ChunkLoader chunkLoader = new ChunkLoader(new DimensionalChunkPos(
							class_1937.field_25179,
							(int) (Math.floor(checkpoint.getX() / 16f)),
							(int) (Math.floor(checkpoint.getZ() / 16f))
					), 16);

					PortalAPI.addChunkLoaderForPlayer(
							handler.method_32311(),
							chunkLoader
					);
				}

				for (TrackCamera trackCamera : state.trackCameras) {
					ChunkLoader chunkLoader = new ChunkLoader(new DimensionalChunkPos(
							class_1937.field_25179,
							(int) (Math.floor(trackCamera.getX() / 16f)),
							(int) (Math.floor(trackCamera.getZ() / 16f))
					), 16);

					PortalAPI.addChunkLoaderForPlayer(
							handler.method_32311(),
							chunkLoader
					);
				}
			}

			// Exchanges boat colours: the joiner learns every online player's colour, and each
			// online player learns the joiner's.
			RgbColor selfColor = BbDatabase.getColor(handler.method_32311().method_5667());
			ServerPlayNetworking.send(handler.method_32311(), new BoatColorPayload(
				handler.method_32311().method_5845(),
				selfColor.red(),
				selfColor.green(),
				selfColor.blue()
			));

			for (var serverPlayerEntity : server.method_3760().method_14571()) {
				RgbColor color = BbDatabase.getColor(serverPlayerEntity.method_5667());
				ServerPlayNetworking.send(handler.method_32311(), new BoatColorPayload(
					serverPlayerEntity.method_5845(),
					color.red(),
					color.green(),
					color.blue()
				));
				ServerPlayNetworking.send(serverPlayerEntity, new BoatColorPayload(
					handler.method_32311().method_5845(),
					selfColor.red(),
					selfColor.green(),
					selfColor.blue()
				));

				// Renews READY_EFFECT to 20 * 60 * 60 = 72000 ticks for every player who already
				// has it.
				if(serverPlayerEntity.method_6059(READY_EFFECT)){
					serverPlayerEntity.method_6092(
							new class_1293(READY_EFFECT, 20 * 60 * 60)
					);
				}
			}
		});

		//server
		ServerTickEvents.START_SERVER_TICK.register((server) -> {
			// Only dedicated servers refresh TICK_TIME_STAMP and run the time-trial upkeep.
			if (server.method_3816()) {
				TICK_TIME_STAMP = NtpTimeSync.getTrueTime();

				if (RACE_STATE == 7){
					//Time Trial
					TIME_TRIAL_CHECK_ANYONE_ONLINE_TICK_COUNTER += 1;
					if(TIME_TRIAL_CHECK_ANYONE_ONLINE_TICK_COUNTER >= 20 * 60){
						TIME_TRIAL_CHECK_ANYONE_ONLINE_TICK_COUNTER = 0;

						// Once per 1200 ticks, a time-trial server with nobody online logs a
						// message and calls method_3747(false).
						if (server.method_3760().method_14571().isEmpty()){
							System.out.println("No players online for this Time Trail server, shutting down...");
							server.method_3747(false);
						}
					}

					// Players not riding anything, lacking the effect and with method_7325 false
					// get a 60-tick LOADING_SCREEN_EFFECT. The check repeats every tick, so it is
					// reapplied as soon as it lapses.
					for (var serverPlayerEntity : server.method_3760().method_14571()){
						if(
							serverPlayerEntity.method_5854() == null &&
							!serverPlayerEntity.method_6059(LOADING_SCREEN_EFFECT) &&
							!serverPlayerEntity.method_7325()
						){
							serverPlayerEntity.method_6092(new class_1293(LOADING_SCREEN_EFFECT, 60));
						}
					}
				}
			}

			// Each active training runner advances one step per server tick.
			if(TRAIN_EV_TO_BUCKET != null) {
				TRAIN_EV_TO_BUCKET.onTick(server);
			}
			if(TRAIN_FIND_RACING_LINE_BILLS != null) {
				TRAIN_FIND_RACING_LINE_BILLS.onTick(server);
			}

			// Outside time trials, each spawn point rolls 0.004 per tick. At 20 ticks a second
			// that is 0.08 per second, so an empty point refills after about 12.5 seconds on
			// average.
			if (RACE_STATE != 7){
				spawnPowerUpCollectables(server, 0.004);
			}

			// Football scoring: only the first class_1472 entity found is checked. x below -100
			// scores for red, and x above 100 scores for blue.
			if (RACE_STATE == 8){
				boolean blueScored = false;
				boolean redScored = false;

				for (class_1297 entity : server.method_30002().method_27909()) {
					if(entity instanceof class_1472){
						if(entity.method_19538().field_1352 < -100){
							redScored = true;
						}
						if(entity.method_19538().field_1352 > 100){
							blueScored = true;
						}

						break;
					}
				}

				if(blueScored || redScored){
					boolean win = false;

					// A missing goals objective or Red or Blue team returns from the whole tick
					// handler, skipping RACE_CLOCK, Slither and warp upkeep for that tick.
					var objective = server.method_30002().method_14170().method_1170("goals");
					if(objective == null){
						return;
					}

					var redTeam = server.method_30002().method_14170().method_1153("Red");
					var blueTeam = server.method_30002().method_14170().method_1153("Blue");
					if(redTeam == null || blueTeam == null){
						return;
					}

                    int redScore = 0;
                    int blueScore = 0;

					// The loop stops at the first online player on the scoring team. Only that
					// player's goals value is raised by 1, and that new value is compared with
					// MAX_LAPS to decide a win.
					for (class_3222 p : server.method_30002().method_18456()) {
                        var playerScore = p.method_7327().method_1180(p, objective);

						if (Objects.equals(
							p.method_5781(),
							redTeam
						) && redScored) {
							playerScore.method_55410(playerScore.method_55409() + 1);

							redScore = playerScore.method_55409();
                            break;
                        }
                        else if (Objects.equals(
							p.method_5781(),
							blueTeam
						) && blueScored) {
							playerScore.method_55410(playerScore.method_55409() + 1);

							blueScore = playerScore.method_55409();
                            break;
						}
					}

					// Blue is checked first and red second, so if both flags were set the red
					// message replaces the blue one.
					class_2561 msg = class_2561.method_30163(":D");

					if(blueScored) {
						msg = class_2561.method_30163("Blue scores!").method_36136(class_2583.field_24360.method_36139(0xFF0000FF)).getFirst();

						if(blueScore >= MAX_LAPS){
							msg = class_2561.method_30163("BLUE WINS!").method_36136(class_2583.field_24360.method_36139(0xFF0000FF)).getFirst();
							win = true;
						}
					}
					if(redScored) {
						msg = class_2561.method_30163("Red scores!").method_36136(class_2583.field_24360.method_36139(0xFFFF0000)).getFirst();

						if(redScore >= MAX_LAPS){
							msg = class_2561.method_30163("RED WINS!").method_36136(class_2583.field_24360.method_36139(0xFFFF0000)).getFirst();
							win = true;
						}
					}

					// The message is sent to every player as a class_5904 packet and also to chat.
					for (var serverPlayerEntity : server.method_3760().method_14571()) {
						serverPlayerEntity.field_13987.method_14364(new class_5904(msg));
					}
					server.method_3760().method_43514(msg, false);

					//Retry a few times if iterating the entities fails
					int i = 0;
					while(true) {
						try {
							for (class_1297 entity : server.method_30002().method_27909()) {
								if (entity instanceof class_1472) {
									entity.method_5768();
								}
							}
							break;	//Break out of while loop on success
						} catch (ArrayIndexOutOfBoundsException ignored) {
						}

						i += 1;
						if(i > 3){
							break;
						}
					}

					// A win idles the race. Otherwise a new ball is spawned, the state becomes 9
					// and RACE_CLOCK is set to 440. Next tick ticksSinceGrid is 401, so without
					// the development shortcut the countdown resumes at 607, about 10 seconds
					// later. It then reaches Go at 757, and the Football track name puts it back
					// in state 8.
					if(win){
						endRace(server);
					}
					else{
						spawnSheepFootball(server);
						setRaceCountdown(server, 9);
						RACE_CLOCK = 440;
					}
				}
			}

			if (RACE_STATE == 10){
				//Snakes and Boats

				var objectiveLookup = server.method_3845().method_1170(
					"score"
				);
				if(objectiveLookup instanceof class_266 scoreboardObjective) {
					for (class_3222 p : server.method_30002().method_18456()) {
						// Each tick, any experience the player holds in field_7495 is added to
						// their score. method_14252(0), method_14228(0) and setting the field to 0
						// then clear it so it is not counted twice.
						if (p.field_7495 > 0) {
							var score = p.method_7327().method_1180(p, scoreboardObjective);
							score.method_55410(score.method_55409() + p.field_7495);

							p.method_14252(0);
							p.method_14228(0);
							p.field_7495 = 0;
						}
					}
				}

				// Counts every entity in the world; nothing new is dropped once there are 300 or
				// more.
				int entityCount = 0;
				for (class_1297 entity : server.method_30002().method_27909()) {
					entityCount += 1;
				}

				if(entityCount < 300) {
					float arenaRadius = 100;
					// Each tick under the cap: a 2% chance of a turtle with field_5906 for 1000
					// ticks at amplifier 1, otherwise a class_1303 of amount 1. Either lands at y
					// 100 at random x and z in [-100, 100).
					if (Math.random() < 0.02f) {
						class_1481 turtleEntity = class_1299.field_6113.method_5883(server.method_30002());
						if (turtleEntity != null) {
							turtleEntity.method_5971();
							turtleEntity.method_5808(
								(Math.random() * (arenaRadius * 2)) - arenaRadius,
								100,
								(Math.random() * (arenaRadius * 2)) - arenaRadius,
								0, 0
							);
							server.method_30002().method_8649(turtleEntity);
							turtleEntity.method_6092(new class_1293(class_1294.field_5906, 20 * 50, 1, true, false));
						}
					} else {
						class_1303 experienceBottleEntity = new class_1303(
								server.method_30002(),
								(Math.random() * (arenaRadius * 2)) - arenaRadius,
								100,
								(Math.random() * (arenaRadius * 2)) - arenaRadius,
								1
						);
						server.method_30002().method_8649(experienceBottleEntity);
					}
				}

				// The game lasts 1000 * 60 * 15 = 900000 ms from RACE_STATE_TIMESTAMP; remaining
				// time is clamped at 0, so the end branch fires as soon as it is reached.
				long endTime = BodkinBoats.RACE_STATE_TIMESTAMP + (1000 * 60 * 15);
				long timeRemaining = endTime - NtpTimeSync.getTrueTime();
				if(timeRemaining < 0){
					timeRemaining = 0;
				}
				if(timeRemaining <= 0){
					server.method_3760().method_43514(
						class_2561.method_30163("Game over!").method_36136(class_2583.field_24360.method_36139(0xFF3FF4)).getFirst(),
						false
					);

					// Scores are keyed by name truncated to 32, so two players with the same
					// truncated name share one entry. Each player's experience counters are
					// cleared as they are read.
					Map<String, Integer> scores = new HashMap<>();
					var endObjectiveLookup = server.method_3845().method_1170(
						"score"
					);
					if (endObjectiveLookup instanceof class_266 scoreboardObjective) {
						for (class_3222 p : server.method_30002().method_18456()) {
							var score = p.method_7327().method_1180(p, scoreboardObjective);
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

					// Ascending sort puts the highest score last. Players with equal scores keep
					// their HashMap iteration order, which decides who is named winner.
					scoresSorted.sort(Map.Entry.comparingByValue());

					for (Map.Entry<String, Integer> scoreEntry : scoresSorted) {
						server.method_3760().method_43514(
							class_2561.method_30163(scoreEntry.getKey() + " got " + scoreEntry.getValue() + " points!").method_36136(class_2583.field_24360.method_36139(0x993FF4)).getFirst(),
							false
						);
					}

					//Sorted by ascending score, so the winner is last
					if(!scoresSorted.isEmpty()) {
						server.method_3760().method_43514(
							class_2561.method_30163(scoresSorted.getLast().getKey() + " wins!!").method_36136(class_2583.field_24360.method_36139(0xFFFF00)).getFirst(),
							false
						);
					}

					endRace(server);
				}
			}

			// RACE_CLOCK is incremented before these checks, so the first handled value after
			// startRace is 1.
			if(RACE_CLOCK != -1){
				RACE_CLOCK += 1;

				// At tick 20 startRacePt2 clears the field and gathers players; at tick 40
				// setRaceGrid places boats. State 9 skips both so the Football restart reuses the
				// existing grid.
				if(RACE_CLOCK == (1 * 20) && RACE_STATE != 9) {
					startRacePt2(server);
				}
				if(RACE_CLOCK == (2 * 20) && RACE_STATE != 9) {
					setRaceGrid(server);
				}

				// Countdown marks are seconds after the grid. Production values: 3 at round(20 *
				// 30.344) = 607, 2 at round(657.06) = 657, 1 at round(707.24) = 707, and Go at
				// (int) 757.42 = 757.
				int ticksSinceGrid = RACE_CLOCK - (2 * 20);

				double timeAt3 = 30 + 0.344;
				double timeAt2 = 30 + 2.853;
				double timeAt1 = 30 + 5.362;
				double timeAtGo = 30 + 7.871;

				// In a development environment each mark is 27 seconds earlier: 67, 117, 167 and
				// 217 ticks after the grid.
				if(BodkinBoats.skipCountdown()){
					timeAt3 = 3 + 0.344;
					timeAt2 = 3 + 2.853;
					timeAt1 = 3 + 5.362;
					timeAtGo = 3 + 7.871;
				}

				if(ticksSinceGrid == (int)Math.round(20 * timeAt3) && RACE_STATE != 3) {
					setRaceCountdown(server, 3);

					// The track name and track message are announced with the "3" step, and each
					// is skipped when empty.
					StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
							.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
					if(!Objects.equals(state.trackName, "")) {
						server.method_3760().method_43514(
							class_2561.method_43470("Track name: " + state.trackName).method_27692(class_124.field_1067).method_27692(class_124.field_1075),
							false
						);
					}
					if(!Objects.equals(state.trackMessage, "")) {
						server.method_3760().method_43514(
							class_2561.method_43470(state.trackMessage).method_27692(class_124.field_1075),
							false
						);
					}
				}
				else if(ticksSinceGrid == (int)Math.round(20 * timeAt2) && RACE_STATE != 2) {
					setRaceCountdown(server, 2);
				}
				else if(ticksSinceGrid == (int)Math.round(20 * timeAt1) && RACE_STATE != 1) {
					setRaceCountdown(server, 1);
				}
				else if(ticksSinceGrid == (int)(20 * timeAtGo) && RACE_STATE != 0) {
					StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
							.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

					// At Go: music set 9 with the FORHEAD_UUID player online enters state 5 and
					// asks that player to walk forward. The Football track enters 8 and Slither
					// enters 10. Everything else gets setRaceGo and state 0.
					class_3222 zeen = server.method_3760().method_14602(FORHEAD_UUID);
					if(state.musicSet == 9 && zeen != null) {
						zeen.method_43496(
							class_2561.method_30163("Please walk to the highlighted area just past the start line")
						);
						setRaceCountdown(server, 5);
					}
					else if(Objects.equals(state.trackName, "Football")) {
						setRaceCountdown(server, 8);
					}
					else if(Objects.equals(state.trackName, "Slither")) {
						setRaceCountdown(server, 10);
					}
					else {
						setRaceGo(server);
					}
				}

				// Music set 9 chain. Reaching the trigger sets RACE_CLOCK to 1000, so
				// ticksSinceGrid is at least 960, past the Go mark. The grid countdown branches
				// cannot fire again.
				class_3222 zeen = server.method_3760().method_14602(FORHEAD_UUID);
				if(RACE_STATE == 5 &&
						((StateSaverAndLoader)(
								server.method_30002().method_17983().method_17924(
										StateSaverAndLoader.getPersistentStateType(),
										BodkinBoats.MOD_ID
								)
						)).musicSet == 9 &&
						zeen != null &&
						zeen.method_19538().method_1022(OPEN_NINE_HOLE_TRIGGER_POS) < 2
				) {
					for (var serverPlayerEntity : server.method_3760().method_14571()) {
						// Every online player gets effect field_5909 for 115 ticks at amplifier
						// 255 with the trailing flags true and false. The state becomes 6 at clock
						// 1000.
						serverPlayerEntity.method_6092(new class_1293(class_1294.field_5909, 115, 255, true, false));
					}

					setRaceCountdown(server, 6);
					RACE_CLOCK = 1000;
				}
				else if(RACE_STATE == 6 && RACE_CLOCK == (1000 + 40) &&
						((StateSaverAndLoader)(server.method_30002().method_17983().method_17924(
								StateSaverAndLoader.getPersistentStateType(),
								BodkinBoats.MOD_ID
						))).musicSet == 9
				){
					// At clock 1040, 40 ticks after the trigger, two sounds play at the FORHEAD
					// player's block, or at the origin if that player has left, and the hole
					// opens.
					class_2338 pos = new class_2338(0,0,0);
					if(zeen != null){
						pos = zeen.method_24515();
					}
					server.method_30002().method_47967(
						null,
						pos.method_10263(),
						pos.method_10264(),
						pos.method_10260(),
						class_3417.field_15152.comp_349(),
						class_3419.field_15245,
						5,
						1,
						0L
					);
					server.method_30002().method_47967(
						null,
						pos.method_10263(),
						pos.method_10264(),
						pos.method_10260(),
							LARGE_COLLISION_SOUND,
						class_3419.field_15245,
						5,
						1,
						0L
					);

					openNineHole(server);
				}
				else if(RACE_STATE == 6 && RACE_CLOCK == (1000 + 110) &&
						((StateSaverAndLoader)(server.method_30002().method_17983().method_17924(
								StateSaverAndLoader.getPersistentStateType(),
								BodkinBoats.MOD_ID
						))).musicSet == 9
				){
					// At clock 1110 every player gets a 40-tick loading screen covering the move
					// into a boat at 1120.
					for (var serverPlayerEntity : server.method_3760().method_14571()) {
						serverPlayerEntity.method_6092(new class_1293(LOADING_SCREEN_EFFECT, 40, 255, true, false));
					}
				}
				else if(RACE_STATE == 6 && RACE_CLOCK == (1000 + 120) &&
						((StateSaverAndLoader)(server.method_30002().method_17983().method_17924(
								StateSaverAndLoader.getPersistentStateType(),
								BodkinBoats.MOD_ID
						))).musicSet == 9
				){
					// Puts the FORHEAD player in the first class_1690 found whose method_5782 is
					// false, then restarts the 3-2-1 countdown at 20-tick steps, reaching Go at
					// clock 1180.
					if(zeen != null) {
						for (class_1297 entity : server.method_30002().method_27909()) {
							if (entity instanceof class_1690 boat && !boat.method_5782()) {
								zeen.method_5873(boat, true);
								break;
							}
						}
					}

					setRaceCountdown(server, 3);
				}
				else if(RACE_STATE == 3 && RACE_CLOCK == (1000 + 140) &&
						((StateSaverAndLoader)(server.method_30002().method_17983().method_17924(
								StateSaverAndLoader.getPersistentStateType(),
								BodkinBoats.MOD_ID
						))).musicSet == 9
				){
					setRaceCountdown(server, 2);
				}
				else if(RACE_STATE == 2 && RACE_CLOCK == (1000 + 160) &&
						((StateSaverAndLoader)(server.method_30002().method_17983().method_17924(
								StateSaverAndLoader.getPersistentStateType(),
								BodkinBoats.MOD_ID
						))).musicSet == 9
				){
					setRaceCountdown(server, 1);
				}
				else if(RACE_STATE == 1 && RACE_CLOCK == (1000 + 180) &&
						((StateSaverAndLoader)(server.method_30002().method_17983().method_17924(
								StateSaverAndLoader.getPersistentStateType(),
								BodkinBoats.MOD_ID
						))).musicSet == 9
				){
					setRaceGo(server);
				}

			}

			for (var serverPlayerEntity : server.method_3760().method_14571()){

				// Warp upkeep. If a player's warp has 10 or fewer ticks left while their boat is
				// not within the ice scan (two extra blocks down), it is renewed for 5 ticks and
				// skipped. Warp therefore cannot run out while the boat is off ice.
				class_1293 warpEffect = serverPlayerEntity.method_6112(WARP_EFFECT);
				if(warpEffect != null) {
					if (warpEffect.method_5584() <= 10) {
						class_1297 vehicle = serverPlayerEntity.method_5854();
						if(vehicle instanceof class_1690 boatEntity) {
							if(!getAboveIceBlocks(boatEntity, 2f)){
								serverPlayerEntity.method_6092(new class_1293(WARP_EFFECT, 5));
								continue;
							}
						}
					}

					// Otherwise every online player is sent a class_2783 packet with the current
					// warp effect for that entity, every tick.
					for (var serverPlayerEntity2 : server.method_3760().method_14571()) {
						serverPlayerEntity2.field_13987.method_14364(
							new class_2783(
									serverPlayerEntity.method_5628(),		//Entity ID
									warpEffect,	//Effect
									true
							)
						);
					}
				}

			}
		});

		// Items and blocks are set up last, after all networking and handlers.
		BodkinBoatItems.init();
		BodkinBoatBlocks.init();
    }

	/**
	 * Spawns a class_1690 of variant field_7729 at (0.5, 10, 0.5), the centre the Football grid
	 * faces. A class_1472 rides it with field_5912 for 1000000 ticks at amplifier 1 and flags
	 * false, true. The boat is spawned before the rider is checked for null.
	 */
	private static void spawnSheepFootball(MinecraftServer server) {

		class_1690 boatEntity = new class_1690(
				server.method_30002(),
				0.5,
				10,
				0.5
		);
		boatEntity.method_47884(class_1690.class_1692.field_7729);


		class_1472 sheepEntity = class_1299.field_6115.method_5883(
				server.method_30002()
		);

		server.method_30002().method_8649(boatEntity);
		server.method_30002().method_8649(sheepEntity);

		if(sheepEntity != null) {
			sheepEntity.method_5873(boatEntity, true);

			sheepEntity.method_6092(new class_1293(
				class_1294.field_5912,
				1000000,
				1,
				false,
				true
			));
		}
	}

	/**
	 * Returns to idle: state -1 with a fresh timestamp, no laps, the clock stopped and a new empty
	 * checkpoint map. Clients are then told.
	 */
	public static void setRaceIdle(MinecraftServer server){
		BodkinBoats.RACE_STATE = -1;
		BodkinBoats.RACE_STATE_TIMESTAMP = NtpTimeSync.getTrueTime();
		BodkinBoats.MAX_LAPS = -1;
		BodkinBoats.RACE_CLOCK = -1;
		BodkinBoats.CHECKPOINTS_REACHED = new HashMap<>();
		PLAYERS_FINISHED = 0;

		//TODO- light all players

		BodkinBoats.broadcastRaceStatus(server);
	}

	/**
	 * Sets RACE_CLOCK to 0, which starts the tick-driven sequence. With no grid positions it
	 * announces this and idles at once, which also resets MAX_LAPS and the clock.
	 */
	public static void startRace(MinecraftServer server, int maxLaps){
		BodkinBoats.RACE_CLOCK = 0;
		BodkinBoats.MAX_LAPS = maxLaps;
		BodkinBoats.DOING_READY_CHECK = false;

		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
		if(state.startingGrid.isEmpty()){
			server.method_3760().method_43514(
				class_2561.method_30163("Cannot start race as no grid positions set"),
				false
			);

			BodkinBoats.setRaceIdle(server);
			return;
		}

		// Visits each online player once in random order; a player who leaves in between is
		// skipped by the null check.
		List<UUID> playerUuids = new ArrayList<>(server.method_3760().method_14571().stream()
				.map(class_1297::method_5667).toList());

		while(!playerUuids.isEmpty()) {
			UUID playerUuid = playerUuids.get(
				server.method_30002().field_9229.method_43048(
					playerUuids.size()
				)
			);

			class_3222 serverPlayerEntity = server.method_3760().method_14602(playerUuid);
			// Signed-up players and camera spectators lose READY_EFFECT and get a 60-tick loading
			// screen. That covers tick 20 (startRacePt2) and tick 40 (setRaceGrid).
			if (serverPlayerEntity != null && (BodkinBoats.playerSignedUp(serverPlayerEntity, server) || serverPlayerEntity.method_6059(BodkinBoats.SPECTATOR_CAM_EFFECT))) {
				serverPlayerEntity.method_6016(BodkinBoats.READY_EFFECT);

				//TODO- check if in boat
				serverPlayerEntity.method_6092(new class_1293(BodkinBoats.LOADING_SCREEN_EFFECT, 60, 255, true, false));
			}

			playerUuids.remove(playerUuid);
		}
	}

	public static void startRacePt2(MinecraftServer server){
		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

		// Football is matched with equals on trackName, so a null track name would throw here.
		boolean football = state.trackName.equals("Football");

		int i = 0;
		while(true) {
			try {
				// Removes leftovers of the previous race: every class_1690, fireball, class_1545,
				// class_1481, class_1634, class_1303, and on Football every class_1472. It retries
				// up to four passes if iteration throws.
				for (class_1297 entity : server.method_30002().method_27909()) {
					if (entity instanceof class_1690
							|| entity instanceof FireballPowerUpEntity
							|| entity instanceof class_1545
							|| entity instanceof class_1481
							|| entity instanceof class_1634
							|| entity instanceof class_1303
							|| (football && entity instanceof class_1472)
					) {
						entity.method_5768();
					}
				}
				break;	//Break out of while loop on success
			} catch (ArrayIndexOutOfBoundsException ignored) {
			}

			i += 1;
			if(i > 3){
				break;
			}
		}

		// Music set 9 closes the nine-hole floor so the opening sequence can reopen it later.
		if(state.musicSet == 9){
			BodkinBoats.closeNineHole(server);
		}

		List<UUID> playerUuids = new ArrayList<>(server.method_3760().method_14571().stream()
						.map(class_1297::method_5667).toList());

		while(!playerUuids.isEmpty()) {
			UUID playerUuid = playerUuids.get(
					server.method_30002().field_9229.method_43048(
							playerUuids.size()
					)
			);

			class_3222 serverPlayerEntity = server.method_3760().method_14602(playerUuid);
			if (serverPlayerEntity != null && BodkinBoats.playerSignedUp(serverPlayerEntity, server)) {
				// Every signed-up player is moved to the same point from startingGrid.get(0);
				// individual grid slots are assigned later in setRaceGrid.
				serverPlayerEntity.method_6082(
						state.startingGrid.get(0).method_46558().field_1352,
						state.startingGrid.get(0).method_46558().field_1351,
						state.startingGrid.get(0).method_46558().field_1350,
						false
				);
			}

			playerUuids.remove(playerUuid);
		}

		// Tells clients to drop each old collectable before the list is emptied, so no stale
		// collectable stays on screen.
		for(PowerUpCollectable powerUpCollectable : SPAWNED_POWER_UP_COLLECTABLES){
			BodkinBoats.broadcastPowerUpCollectableRemoved(server, powerUpCollectable.getBlockPos());
		}
		SPAWNED_POWER_UP_COLLECTABLES.clear();

		// With the list just emptied and chance 1, every spawn point gets a collectable.
		BodkinBoats.spawnPowerUpCollectables(server, 1);	//100% chance
	}

	/**
	 * Ending a race currently does only what setRaceIdle does.
	 */
	public static void endRace(MinecraftServer server){
		BodkinBoats.setRaceIdle(server);

		//TODO- kill all boats left etc

		//TODO- light all players
	}

	public static void setRaceGrid(MinecraftServer server){
		// Enters state 4 and wipes the checkpoint map and finish count before any validation, so a
		// failed validation still leaves a fresh map before idling.
		BodkinBoats.RACE_STATE = 4;
		BodkinBoats.RACE_STATE_TIMESTAMP = NtpTimeSync.getTrueTime();
		BodkinBoats.CHECKPOINTS_REACHED = new HashMap<>();
		PLAYERS_FINISHED = 0;

		//TODO- light all players (again)

		int i = 0;
		while(true) {
			try {
				// Every class_1690 is removed so each signed-up player gets exactly one new boat
				// below; up to four passes on ArrayIndexOutOfBoundsException.
				for (class_1297 entity : server.method_30002().method_27909()) {
					if (entity instanceof class_1690) {
						entity.method_5768();
					}
				}
				break;	//Break out of while loop on success
			} catch (ArrayIndexOutOfBoundsException ignored) {
			}

			i += 1;
			if(i > 3){
				break;
			}
		}

		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

		boolean football = Objects.equals(state.trackName, "Football");
		boolean slither = Objects.equals(state.trackName, "Slither");

		// A track needs checkpoints and grid positions. Without either, the race returns to idle
		// after existing boats were already removed.
		if(state.checkpoints.isEmpty()){
			server.method_3760().method_43514(
				class_2561.method_30163("Cannot start race as no checkpoints set"),
				false
			);

			BodkinBoats.setRaceIdle(server);
			return;
		}

		if(state.startingGrid.isEmpty()){
			server.method_3760().method_43514(
				class_2561.method_30163("Cannot start race as no grid positions set"),
				false
			);

			BodkinBoats.setRaceIdle(server);
			return;
		}

		// One timestamp for the whole grid, so seeded entries differ only by grid index.
		long now = NtpTimeSync.getTrueTime();

        // Football: the Red and Blue teams are removed if present, with the exception from a
        // missing team ignored. They are recreated with colours field_1061 and field_1078. The
        // goals objective is rebuilt and shown in slot field_45157, so every goal count starts
        // from zero.
        if(football) {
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

            var redTeam = server.method_3845().method_1171("Red");
            var blueTeam = server.method_3845().method_1171("Blue");

            redTeam.method_1141(class_124.field_1061);
			blueTeam.method_1141(class_124.field_1078);

            var objectiveLookup = server.method_3845().method_1170(
                "goals"
            );
            if(objectiveLookup instanceof class_266 scoreboardObjective) {
                server.method_3845().method_1194(scoreboardObjective);
            }

            var objective = server.method_3845().method_1168(
                "goals",
				class_274.method_37270("Goals"),
                class_2561.method_30163("Goals"),
                class_274.class_275.field_1472,
                true,
				null
            );

			server.method_3845().method_1158(
				class_8646.field_45157,
				objective
			);
		}

		// Slither rebuilds the score objective and shows it in slot field_45156, so scores restart
		// each race.
		if(slither) {
			var objectiveLookup = server.method_3845().method_1170(
				"score"
			);
			if(objectiveLookup instanceof class_266 scoreboardObjective) {
				server.method_3845().method_1194(scoreboardObjective);
			}

			var objective = server.method_3845().method_1168(
					"score",
					class_274.method_37270("Score"),
					class_2561.method_30163("Score"),
					class_274.class_275.field_1472,
					true,
					null
			);

			server.method_3845().method_1158(
					class_8646.field_45156,
					objective
			);
		}

		int gridIndex = 0;

		List<UUID> playerUuids = new ArrayList<>(server.method_3760().method_14571().stream()
			.map(class_1297::method_5667).toList());
		// Players are gridded in random order. gridIndex wraps when it reaches the grid size: with
		// 3 positions and 5 players the slots used are 0, 1, 2, 0, 1.
		while(!playerUuids.isEmpty()) {
			UUID playerUuid = playerUuids.get(
					server.method_30002().field_9229.method_43048(
							playerUuids.size()
					)
			);

			class_3222 serverPlayerEntity = server.method_3760().method_14602(playerUuid);
			if (serverPlayerEntity != null && BodkinBoats.playerSignedUp(serverPlayerEntity, server)) {
				if(gridIndex == state.startingGrid.size()){
					gridIndex = 0;
				}

				class_2338 pos = state.startingGrid.get(gridIndex);

				// With startingGridCornerOfBlock the boat sits on the block corner; otherwise it
				// is offset 0.5 on x and z to the block centre.
				class_1690 boatEntity = new class_1690(
					server.method_30002(),
					state.startingGridCornerOfBlock ? pos.method_10263() : pos.method_10263() + 0.5,
					pos.method_10264(),
					state.startingGridCornerOfBlock ? pos.method_10260() : pos.method_10260() + 0.5
				);
				// Music set 7 uses boat variant field_7725.
				if (MusicSystem.set == 7){
					boatEntity.method_47884(class_1690.class_1692.field_7725);
				}

				if(football) {
					// Football boats face (0.5, 0.5). A boat at x 10.5, z 0.5 has dx -10 and dz 0,
					// so method_15349 gives 180 degrees, and after subtracting 90 and wrapping the
					// yaw is 90. Boats at x above 0 join Red, and the rest join Blue.
					double dx = 0.5 - boatEntity.method_19538().field_1352;
					double dz = 0.5 - boatEntity.method_19538().field_1350;
					boatEntity.method_36456(
							class_3532.method_15393((float) (class_3532.method_15349(dz, dx) * 180.0 / (float) Math.PI) - 90f)
					);

					//Set team
					if(boatEntity.method_19538().field_1352 > 0){
						var team = serverPlayerEntity.method_7327().method_1153("Red");
						serverPlayerEntity.method_7327().method_1172(serverPlayerEntity.method_5820(), team);
					}
					else{
						var team = serverPlayerEntity.method_7327().method_1153("Blue");
						serverPlayerEntity.method_7327().method_1172(serverPlayerEntity.method_5820(), team);
					}

					//Scoreboard
					var objectiveLookup = server.method_3845().method_1170(
						"goals"
					);
					if(objectiveLookup instanceof class_266 scoreboardObjective) {
						// Looks up the player's goals entry in the new objective; the result is
						// not used here.
						serverPlayerEntity.method_7327().method_1180(serverPlayerEntity, scoreboardObjective);
					}
				}
				else{
					boatEntity.method_36456(state.startingGridDirection);
				}

				// Slither players start at 100 points with their experience counters zeroed.
				if(slither){
					var objectiveLookup = server.method_3845().method_1170(
						"score"
					);
					if(objectiveLookup instanceof class_266 scoreboardObjective) {
						serverPlayerEntity.method_14252(0);
						serverPlayerEntity.method_14228(0);
						serverPlayerEntity.field_7495 = 0;

						serverPlayerEntity.method_7327().method_1180(serverPlayerEntity, scoreboardObjective)
								.method_55410(100);
					}
				}

				server.method_30002().method_8649(boatEntity);

				// The player is set to game mode field_9216 before being mounted on the new boat.
				serverPlayerEntity.method_7336(class_1934.field_9216);

				serverPlayerEntity.method_5873(boatEntity, true);

				// Seeds lap 0, checkpoint 0 at now + gridIndex. Before anyone reaches a
				// checkpoint, getP1 therefore ranks by grid order: slot 0 has the lowest time and
				// leads.
				CHECKPOINTS_REACHED.put(new CheckpointReachedKeyModel(
					serverPlayerEntity.method_5667(),
					serverPlayerEntity.method_7334().getName(),
					0,
					0
				), now + gridIndex);

				gridIndex += 1;
			}

			playerUuids.remove(playerUuid);
		}

		if(football) {
			spawnSheepFootball(server);
		}

		// Status goes first so clients know the grid state. Track data and the seeded checkpoint
		// map follow, then cameras, the media room and a time-sync reading.
		BodkinBoats.broadcastRaceStatus(server);

		//TODO- move these further down op list?
		BodkinBoats.broadcastCheckpoints(server);
		BodkinBoats.broadcastBrsTriggers(server);
		BodkinBoats.broadcastMovingPlatforms(server);
		BodkinBoats.broadcastPowerUpCollectableSpawns(server);
		BodkinBoats.broadcastPowerUpCollectables(server);
		BodkinBoats.broadcastStartingGridPositions(server);

		BodkinBoats.broadcastPlayersReachedCheckpoints(server);

		BodkinBoats.broadcastTrackCameras(server);

		BodkinBoats.broadcastMediaRoom(server);

		BodkinBoats.broadcastTimeSyncCheck(server);
	}

	/**
	 * Also used to enter any numbered state (5 to 10), not only 3, 2 and 1.
	 */
	public static void setRaceCountdown(MinecraftServer server, int countdown){
		BodkinBoats.RACE_STATE = countdown;
		BodkinBoats.RACE_STATE_TIMESTAMP = NtpTimeSync.getTrueTime();

		BodkinBoats.broadcastRaceStatus(server);
	}

	public static void setRaceGo(MinecraftServer server){
		BodkinBoats.RACE_STATE = 0;
		BodkinBoats.RACE_STATE_TIMESTAMP = NtpTimeSync.getTrueTime();

		BodkinBoats.broadcastRaceStatus(server);
	}

	/**
	 * A player counts as signed up unless in game mode field_9219, using SPECTATOR_CAM_EFFECT, or
	 * inside the media room cube. That cube is centred on the block centre with side
	 * MEDIA_ROOM_SIZE. A room block at x 10 covers x 8.0 to 13.0 inclusive, and likewise for y and
	 * z.
	 */
	public static boolean playerSignedUp(class_3222 player, MinecraftServer server){
		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

		//Will not allow signup inside media room
		return player.field_13974.method_14257() != class_1934.field_9219 && !player.method_6059(SPECTATOR_CAM_EFFECT) && !(
			player.method_23317() >= (state.mediaRoom.method_10263() + 0.5f) - (MEDIA_ROOM_SIZE / 2f) &&
			player.method_23317() <= (state.mediaRoom.method_10263() + 0.5f) + (MEDIA_ROOM_SIZE / 2f) &&
			player.method_23318() >= (state.mediaRoom.method_10264() + 0.5f) - (MEDIA_ROOM_SIZE / 2f) &&
			player.method_23318() <= (state.mediaRoom.method_10264() + 0.5f) + (MEDIA_ROOM_SIZE / 2f) &&
			player.method_23321() >= (state.mediaRoom.method_10260() + 0.5f) - (MEDIA_ROOM_SIZE / 2f) &&
			player.method_23321() <= (state.mediaRoom.method_10260() + 0.5f) + (MEDIA_ROOM_SIZE / 2f)
		);
	}

	public static void broadcastRaceStatus(MinecraftServer server){
		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			sendRaceStatus(serverPlayerEntity, state.musicSet, state.trackName);
		}
	}

	/**
	 * Sends two packets: the race state with laps, state timestamp, music set and track name, then
	 * the ready-check flag.
	 */
	public static void sendRaceStatus(class_3222 player, int musicSet, String trackName){
        ServerPlayNetworking.send(
			player,
            new RaceStatePayload(
                RACE_STATE,
                MAX_LAPS,
				RACE_STATE_TIMESTAMP,
				musicSet,
				trackName
            )
        );

		ServerPlayNetworking.send(
			player,
			new DoingReadyCheckPayload(DOING_READY_CHECK)
		);
	}

	/**
	 * Sends the media room block, screen position, scale and rotation to every online player.
	 */
	public static void broadcastMediaRoom(MinecraftServer server){
		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			ServerPlayNetworking.send(
				serverPlayerEntity,
				new MediaRoomPayload(
					state.mediaRoom,
					state.mediaRoomScreenPos,
					state.mediaRoomScreenScale,
					state.mediaRoomScreenRot
				)
			);
		}

		//TODO- check whether everyone is still within the media room
	}

	/**
	 * getTrueTime is read separately for each player, so each receives the time at its own send.
	 */
	public static void broadcastTimeSyncCheck(MinecraftServer server){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			ServerPlayNetworking.send(
				serverPlayerEntity,
				new TimeSyncPayload(
					NtpTimeSync.getTrueTime()
				)
			);
		}
	}

	public static void sendMediaRoom(class_3222 player, MinecraftServer server){
		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
		ServerPlayNetworking.send(
				player,
				new MediaRoomPayload(
					state.mediaRoom,
					state.mediaRoomScreenPos,
					state.mediaRoomScreenScale,
					state.mediaRoomScreenRot
				)
		);
	}

	public static void sendTrackCameras(class_3222 player, MinecraftServer server){
		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

		ServerPlayNetworking.send(
				player,
				new TrackCamerasPayload(
						state.trackCameras
				)
		);
	}

	public static void broadcastTrackCameras(MinecraftServer server){
		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			ServerPlayNetworking.send(
					serverPlayerEntity,
					new TrackCamerasPayload(
							state.trackCameras
					)
			);
		}
	}

	/**
	 * Each spawn point rolls against chance once per call. A point with a collectable at distance
	 * 0 (method_19455) is skipped, so a point never holds two from this method. Every new
	 * collectable is broadcast at once.
	 */
	public static void spawnPowerUpCollectables(MinecraftServer server, double chance){
		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

		for (class_2338 spawnPos : state.powerUpCollectableSpawnPoints){
			if(server.method_30002().field_9229.method_43058() < chance){
				if(SPAWNED_POWER_UP_COLLECTABLES.stream()
						.filter(x -> x.pos.method_19455(spawnPos) == 0).toList()
						.isEmpty()
				){
					PowerUpCollectable powerUpCollectable;
					if(state.musicSet == 11){
						//Music set 11 only spawns leads
						powerUpCollectable = new PowerUpCollectable(PowerUpType.LEAD.toString(), spawnPos);
					}
					else{
						powerUpCollectable = new PowerUpCollectable(
								QUESTION_MARK_POWER_UPS ?
										PowerUpType.QUESTION_MARK.toString() : PowerUpType.getRandom(server.method_30002().field_9229).toString(),
								spawnPos
						);
					}

					SPAWNED_POWER_UP_COLLECTABLES.add(powerUpCollectable);

					BodkinBoats.broadcastPowerUpCollectable(server, powerUpCollectable);
				}
			}
		}
	}

	/**
	 * Adds the collectable without checking the spot, so a position can hold more than one entry.
	 */
	public static void spawnBespokePowerUpCollectable(MinecraftServer server, PowerUpType powerUpType, class_2338 spawnPos){
		PowerUpCollectable powerUpCollectable = new PowerUpCollectable(
				powerUpType.toString(),
				spawnPos
		);

		SPAWNED_POWER_UP_COLLECTABLES.add(powerUpCollectable);

		BodkinBoats.broadcastPowerUpCollectable(server, powerUpCollectable);
	}

	/**
	 * Reads grid positions from the state of the player's own server, so it needs no server
	 * argument.
	 */
	public static void sendStartingGridPositions(class_3222 player){
		StateSaverAndLoader state = (StateSaverAndLoader) player.field_13995.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
		ServerPlayNetworking.send(
				player,
				new StartingGridPositionsPayload(
					state.startingGrid,
					state.startingGridCornerOfBlock
				)
		);
	}

	public static void broadcastStartingGridPositions(MinecraftServer server){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			sendStartingGridPositions(serverPlayerEntity);
		}
	}

	public static void sendPowerUpCollectableSpawns(class_3222 player){
		StateSaverAndLoader state = (StateSaverAndLoader) player.field_13995.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

		ServerPlayNetworking.send(
				player,
				new PowerUpCollectableSpawnsPayload(
						state.powerUpCollectableSpawnPoints
				)
		);
	}

	public static void broadcastPowerUpCollectableSpawns(MinecraftServer server){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			sendPowerUpCollectableSpawns(serverPlayerEntity);
		}
	}

	public static void broadcastPowerUpCollectableRemoved(MinecraftServer server, class_2338 blockPos){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			ServerPlayNetworking.send(
					serverPlayerEntity,
					new RemovePowerUpCollectablePayload(
						blockPos
					)
			);
		}
	}

	public static void sendPowerUpCollectable(class_3222 player, PowerUpCollectable powerUpCollectable){
		ServerPlayNetworking.send(
				player,
				new PowerUpCollectablePayload(
						powerUpCollectable
				)
		);
	}

	/**
	 * Sends one packet per collectable, so a joining player sees everything currently spawned.
	 */
	public static void sendPowerUpCollectables(class_3222 player){
		for(PowerUpCollectable powerUpCollectable : SPAWNED_POWER_UP_COLLECTABLES) {
			sendPowerUpCollectable(
					player,
					powerUpCollectable
			);
		}
	}

	public static void broadcastPowerUpCollectables(MinecraftServer server){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			sendPowerUpCollectables(serverPlayerEntity);
		}
	}

	public static void broadcastPowerUpCollectable(MinecraftServer server, PowerUpCollectable powerUpCollectable){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			sendPowerUpCollectable(serverPlayerEntity, powerUpCollectable);
		}
	}

	public static void broadcastPlayerReachedCheckpoint(MinecraftServer server, CheckpointReachedPayloadS2C payload){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			ServerPlayNetworking.send(
					serverPlayerEntity,
					payload
			);
		}
	}

	public static void broadcastPlayersReachedCheckpoints(MinecraftServer server){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			BodkinBoats.sendPlayersReachedCheckpoints(serverPlayerEntity);
		}
	}

	/**
	 * Replays every entry in the map to one player, in HashMap order. The boat id is looked up at
	 * send time: -1 when that player is offline or not riding a class_1690.
	 */
	public static void sendPlayersReachedCheckpoints(class_3222 serverPlayerEntity){
		for(Map.Entry<CheckpointReachedKeyModel, Long> checkpoint : CHECKPOINTS_REACHED.entrySet()){
			class_3222 otherPlayer = serverPlayerEntity.field_13995.method_3760().method_14602(checkpoint.getKey().player());

			int otherPlayerBoatId = -1;

			if(otherPlayer != null) {
				if(otherPlayer.method_5854() instanceof class_1690 boatEntity) {
					otherPlayerBoatId = boatEntity.method_5628();
				}
			}

			ServerPlayNetworking.send(
					serverPlayerEntity,
					new CheckpointReachedPayloadS2C(
							checkpoint.getKey().player().toString(),
							checkpoint.getKey().playerName(),
							checkpoint.getKey().lap(),
							checkpoint.getKey().checkpoint(),
							checkpoint.getValue(),
							otherPlayerBoatId
					)
			);
		}
	}

	public static void broadcastCheckpoints(MinecraftServer server){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			sendCheckpoints(serverPlayerEntity);
		}
	}

	public static void broadcastBrsTriggers(MinecraftServer server){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			sendBrsTriggers(serverPlayerEntity);
		}
	}

	public static void sendCheckpoints(class_3222 player){
		StateSaverAndLoader state = (StateSaverAndLoader) player.field_13995.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
		ServerPlayNetworking.send(
				player,
				new CheckpointsPayload(
						state.checkpoints
				)
		);
	}

	public static void sendBrsTriggers(class_3222 player){
		StateSaverAndLoader state = (StateSaverAndLoader) player.field_13995.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);

		ServerPlayNetworking.send(
				player,
				new BrsTriggersPayload(
						state.brsTriggers
				)
		);
	}

	public static void sendMovingPlatforms(class_3222 serverPlayerEntity){
		StateSaverAndLoader state = (StateSaverAndLoader) serverPlayerEntity.field_13995.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
		ServerPlayNetworking.send(
				serverPlayerEntity,
				new MovingPlatformsPayload(
						MovingPlatformsPayload.toBytes(state.movingPlatforms)
				)
		);
	}

	public static void broadcastMovingPlatforms(MinecraftServer server){
		for (var serverPlayerEntity : server.method_3760().method_14571()){
			sendMovingPlatforms(serverPlayerEntity);
		}
	}

	/**
	 * Builds the config payload once from BodkinBoatPayload's MOVE_DIV and catch-up multipliers,
	 * then sends the same instance to all players.
	 */
	public static void broadcastBbConfig(MinecraftServer server){
		var payload = new BodkinBoatConfigPayload(BodkinBoatConfigPayload.dataToBytes(
				BodkinBoatPayload.MOVE_DIV,
				BodkinBoatPayload.CATCH_UP_VEL_MUL,
				BodkinBoatPayload.CATCH_UP_ROT_VEL_MUL
				));

		for (var serverPlayerEntity : server.method_3760().method_14571()){
			ServerPlayNetworking.send(
				serverPlayerEntity,
				payload
			);
		}
	}

	/**
	 * Returns true when the command must be refused, after telling the source why. That happens
	 * when the source is not a player, or when method_31549().field_7477 is false. Callers stop on
	 * true.
	 */
	public static boolean checkIfCreativePlayer(CommandContext<class_2168> context){
		if(!context.getSource().method_43737()){
			context.getSource().method_9226(
					() -> class_2561.method_43470("Must be a player to use this command"),
					false
			);

			return true;
		}
		else if(!Objects.requireNonNull(context.getSource().method_44023()).method_31549().field_7477){
			context.getSource().method_9226(
					() -> class_2561.method_43470("Must be a in creative to use this command"),
					false
			);

			return true;
		}

		return false;
	}

	/**
	 * Returns 2 for LAUNCH_PAD_BLOCK, 1 for MINI_LAUNCH_PAD_BLOCK and 0 otherwise, using whichever
	 * block the scan meets first. The box is extended 0.5 below the boat and widened by one block
	 * on every side.
	 */
	public static int getAboveLaunchPadBlock(class_1690 boat) {
		class_238 box = boat.method_5829();

        class_238 extendedBox = new class_238(box.field_1323, box.field_1322 - 0.5, box.field_1321, box.field_1320, box.field_1322, box.field_1324);

        // Example: box x from 3.2 to 4.6 gives minX = 3 - 1 = 2 and maxX = 5 + 1 = 6; the loop
        // visits x 2 to 5.
        int minX = class_3532.method_15357(extendedBox.field_1323) - 1;
		int maxX = class_3532.method_15384(extendedBox.field_1320) + 1;
		int minY = class_3532.method_15357(extendedBox.field_1322) - 1;
		int maxY = class_3532.method_15384(extendedBox.field_1325) + 1;
		int minZ = class_3532.method_15357(extendedBox.field_1321) - 1;
		int maxZ = class_3532.method_15384(extendedBox.field_1324) + 1;

		class_2338.class_2339 mutable = new class_2338.class_2339();

		for (int x = minX; x < maxX; ++x) {
			for (int z = minZ; z < maxZ; ++z) {
				// Columns on both an x edge and a z edge (the corners) are skipped. Columns on one
				// edge skip their lowest and highest layer, so only the inner shell is tested at
				// the rim.
				int edgeCount = (x == minX || x == maxX - 1 ? 1 : 0) + (z == minZ || z == maxZ - 1 ? 1 : 0);
				if (edgeCount != 2) {
					for (int y = minY; y < maxY; ++y) {
						if (edgeCount <= 0 || (y != minY && y != maxY - 1)) {
							mutable.method_10103(x, y, z);
							class_2680 blockState = boat.method_37908().method_8320(mutable);

							if (blockState.method_27852(BodkinBoatBlocks.LAUNCH_PAD_BLOCK.block)) {
								return 2;
							}
							else if (blockState.method_27852(BodkinBoatBlocks.MINI_LAUNCH_PAD_BLOCK.block)) {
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
	 * Returns true on the first block in the extended box that carries tag class_3481.field_15467
	 * or is one of the listed vanilla or mod ice blocks. The box reaches 0.5 + extendCheckDown
	 * below the boat; with 2 that is 2.5 blocks.
	 */
	public static boolean getAboveIceBlocks(class_1690 boat, float extendCheckDown) {
		class_238 box = boat.method_5829();

        class_238 extendedBox = new class_238(box.field_1323, box.field_1322 - (0.5f + extendCheckDown), box.field_1321, box.field_1320, box.field_1322, box.field_1324);

        // There is no horizontal widening here, and the x and z loops include maxX and maxZ.
        int minX = class_3532.method_15357(extendedBox.field_1323);
        int maxX = class_3532.method_15384(extendedBox.field_1320);
        int minY = class_3532.method_15357(extendedBox.field_1322) - 1;
		int maxY = class_3532.method_15384(extendedBox.field_1325) + 1;
        int minZ = class_3532.method_15357(extendedBox.field_1321);
        int maxZ = class_3532.method_15384(extendedBox.field_1324);

		class_2338.class_2339 mutable = new class_2338.class_2339();

        for (int x = minX; x <= maxX; ++x) {
			for (int z = minZ; z <= maxZ; ++z) {
				int edgeCount = (x == minX || x == maxX - 1 ? 1 : 0) + (z == minZ || z == maxZ - 1 ? 1 : 0);

				if (edgeCount != 2) {
					for (int y = minY; y < maxY; ++y) {
						if (edgeCount <= 0 || (y != minY && y != maxY - 1)) {
							mutable.method_10103(x, y, z);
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
										blockState.method_27852(BodkinBoatBlocks.ORANGE_ICE_BLOCK.block)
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
	 * Returns the pitch and yaw from one point to another in degrees, with each result passed
	 * through method_15393. From (0, 0, 0) to (0, 0, 10), method_15349(10, 0) is 90 degrees,
	 * giving yaw 0 and pitch 0. A target above gives a negative pitch.
	 */
	public static PitchAndYaw getPitchAndYawTo(class_243 from, class_243 to){
		double dx = to.field_1352 - from.field_1352;
		double dy = to.field_1351 - from.field_1351;
		double dz = to.field_1350 - from.field_1350;

		double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

		float pitch = class_3532.method_15393((float)-(class_3532.method_15349(dy, horizontalDistance) * 180.0 / (float) Math.PI));
		float yaw = class_3532.method_15393((float)(class_3532.method_15349(dz, dx) * 180.0 / (float) Math.PI) - 90);

		return new PitchAndYaw(pitch, yaw);
	}

	//TODO- verify client-side method returns same result
	//Race leader:
	//Highest lap & checkpoint count, then lowest time
	@Nullable
	public static UUID getP1() {
		// With no entries at all there is no leader, so null is returned.
		if(BodkinBoats.CHECKPOINTS_REACHED.isEmpty()) {
			return null;
		}

		// Groups entries by player so each player's furthest point can be found separately.
		Map<UUID, Map<CheckpointReachedKeyModel, Long>> playerCheckpoints = new HashMap<>();
		for (Map.Entry<CheckpointReachedKeyModel, Long> entry : BodkinBoats.CHECKPOINTS_REACHED.entrySet()) {
			playerCheckpoints.computeIfAbsent(entry.getKey().player(), k -> new HashMap<>())
					.put(entry.getKey(), entry.getValue());
		}

		UUID leadingPlayer = null;
		int maxLap = -1;
		int maxCheckpoint = -1;
		long bestTime = Long.MAX_VALUE;

		for (Map.Entry<UUID, Map<CheckpointReachedKeyModel, Long>> playerEntry : playerCheckpoints.entrySet()) {
			int playerMaxLap = -1;
			int playerMaxCheckpoint = -1;
			long playerTime = Long.MAX_VALUE;

			// A player's furthest point is the highest lap, then the highest checkpoint within it,
			// and its timestamp is kept.
			for (Map.Entry<CheckpointReachedKeyModel, Long> checkpoint : playerEntry.getValue().entrySet()) {
				CheckpointReachedKeyModel key = checkpoint.getKey();
				if (key.lap() > playerMaxLap || (key.lap() == playerMaxLap && key.checkpoint() > playerMaxCheckpoint)) {
					playerMaxLap = key.lap();
					playerMaxCheckpoint = key.checkpoint();
					playerTime = checkpoint.getValue();
				}
			}

			// Update the leading player based on the criteria
			if (playerMaxLap > maxLap || (playerMaxLap == maxLap && playerMaxCheckpoint > maxCheckpoint) ||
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
	 * Development environments use a countdown 27 seconds shorter (see the tick handler's timeAt
	 * values).
	 */
	public static boolean skipCountdown(){
		return FabricLoader.getInstance().isDevelopmentEnvironment();
	}

	/**
	 * Removes READY_EFFECT from every online player; the random visiting order does not change the
	 * outcome.
	 */
	public static void removeReadyStatusFromAll(MinecraftServer server) {
		List<UUID> playerUuids = new ArrayList<>(server.method_3760().method_14571().stream()
				.map(class_1297::method_5667).toList());

		while(!playerUuids.isEmpty()) {
			UUID playerUuid = playerUuids.get(
					server.method_30002().field_9229.method_43048(
							playerUuids.size()
					)
			);

			class_3222 serverPlayerEntity = server.method_3760().method_14602(playerUuid);
			if (serverPlayerEntity != null) {
				serverPlayerEntity.method_6016(READY_EFFECT);
			}

			playerUuids.remove(playerUuid);
		}
	}

	public static void updateEventInfo(
			String time,
			boolean setIp,
			MinecraftServer server
	){
		// Runs only on a dedicated server outside a development environment.
		if(!server.method_3816()){
			System.out.println("Skipping updateEventInfo as not dedicated server");
			return;//Don't do this on singleplayer worlds
		}

		if(FabricLoader.getInstance().isDevelopmentEnvironment()) {
			System.out.println("Skipping updateEventInfo as debugging");
			return;//Don't do this when debugging
		}

		try {
			// password.txt and ip.txt are read from the working directory. A missing file or
			// network error is rethrown as a RuntimeException into the caller, here the server
			// start or stop handler.
			String password = new String(Files.readAllBytes(Paths.get("password.txt"))).trim();
			String ip = new String(Files.readAllBytes(Paths.get("ip.txt"))).trim();

			// Sends time as given, ip only when setIp is true (otherwise empty), and the mod
			// version from loader metadata. The response body or failing status code is only
			// logged.
			String urlString = "https://files.boat-events.example/bodkinBoats/update_event_info.php?password=" + password +
					"&time=" + time + "&ip=" + (setIp ? ip : "")+ "&version=" + FabricLoader.getInstance().getModContainer("bodkin_boats").get().getMetadata().getVersion();

			// Create a URL object
			URL url = new URL(urlString);

			// Open a connection
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Set request method
			conn.setRequestMethod("GET");

			// Set request headers
			conn.setRequestProperty("Accept", "application/json");

			// Get the response code
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) { // connection ok
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder response = new StringBuilder();
				String line;

				// Read response
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}

				// Close the reader
				reader.close();

				// Output the response
				System.out.println("Response: " + response.toString());
			} else {
				System.out.println("Failed to update JSON. Response Code: " + responseCode);
			}

			// Disconnect
			conn.disconnect();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Floors each coordinate of position plus offset. (-0.2, 64.7, 3.5) with offset (0, 0.3, 0)
	 * gives block (-1, 65, 3).
	 */
	public static class_2338 getBlockPos(class_1297 entity, class_243 offset) {
		class_243 pos = entity.method_19538().method_1019(offset);

		int x = class_3532.method_15357(pos.field_1352);
		int y = class_3532.method_15357(pos.field_1351);
		int z = class_3532.method_15357(pos.field_1350);

		return new class_2338(x, y, z);
	}

	/**
	 * Replaces the normal velocity update after a horizontal hit. If a class_1690 with field_5976
	 * set is blocked by class_2246.field_10030 in the direction of travel, it bounces; otherwise
	 * the given velocity is applied as normal.
	 */
	public static void redirectHorizontalCollision(class_1297 instance, double x, double y, double z, boolean hit_x, boolean hit_z) {
		// BodkinBoat.DONE_BOUNCE_FOR_THIS_TICK limits bouncing to once while set; later calls in
		// the same tick return without touching velocity.
		if(BodkinBoat.DONE_BOUNCE_FOR_THIS_TICK){
			return;
		}

		class_243 velocity = instance.method_18798();

		if(instance instanceof class_1690 boatEntity && boatEntity.field_5976){
            class_2680 stateOne = class_2246.field_10124.method_9564();
			class_2680 stateTwo = class_2246.field_10124.method_9564();
			class_2680 stateThree = class_2246.field_10124.method_9564();

			// Probes three blocks one step ahead along the axis hit, 0.3 up, at the centre and 0.5
			// to either side. Probes that do not run stay at field_10124's default state.
			if(hit_x && velocity.field_1352 > 0){
				stateOne = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0.5)).method_10069(1, 0, 0));
				stateTwo = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0)).method_10069(1, 0, 0));
				stateThree = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, -0.5)).method_10069(1, 0, 0));
			}
			else if(hit_x && velocity.field_1352 < 0){
				stateOne = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0.5)).method_10069(-1, 0, 0));
				stateTwo = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0)).method_10069(-1, 0, 0));
				stateThree = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, -0.5)).method_10069(-1, 0, 0));
			}
			else if(hit_z && velocity.field_1350 > 0){
				stateOne = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0.5, 0.3f, 0)).method_10069(0, 0, 1));
				stateTwo = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0)).method_10069(0, 0, 1));
				stateThree = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(-0.5, 0.3f, 0)).method_10069(0, 0, 1));
			}
			else if(hit_z && velocity.field_1350 < 0){
				stateOne = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0.5, 0.3f, 0)).method_10069(0, 0, -1));
				stateTwo = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(0, 0.3f, 0)).method_10069(0, 0, -1));
				stateThree = boatEntity.method_37908().method_8320(getBlockPos(boatEntity, new class_243(-0.5, 0.3f, 0)).method_10069(0, 0, -1));
			}

			if(
					stateOne.method_27852(class_2246.field_10030) ||
					stateTwo.method_27852(class_2246.field_10030) ||
					stateThree.method_27852(class_2246.field_10030)
			) {
				BodkinBoat.DONE_BOUNCE_FOR_THIS_TICK = true;

				// The bounce reverses the blocked component at 90% strength: x velocity 0.6
				// becomes -0.54. If both axes hit, the second call uses the original velocity, so
				// only the z reversal remains.
				if (hit_x) {
					instance.method_18800(-0.9f * velocity.field_1352, velocity.field_1351, velocity.field_1350);
				}

				if (hit_z) {
					instance.method_18800(velocity.field_1352, velocity.field_1351, -0.9f * velocity.field_1350);
				}
			}
			else {
				instance.method_18800(x, y, z);
			}
		}
		else{
			instance.method_18800(x, y, z);
		}
	}

	/**
	 * Sets 13 x 34 = 442 blocks at y 61 (x 578 to 590, z 1190 to 1223) to field_10124, with one
	 * field_46763 particle at a random point inside each block.
	 */
	public static void openNineHole(MinecraftServer server){
        for(int x = 578 ; x <= 590 ; x++){
			for(int z = 1190 ; z <= 1223 ; z++){
				server.method_30002().method_8501(
						new class_2338(x, 61, z),
						class_2246.field_10124.method_9564()
				);
				server.method_30002().method_14199(
						class_2398.field_46763,
						x + server.method_30002().field_9229.method_43058(),
						61,
						z + server.method_30002().field_9229.method_43058(),
						1,
						0, 0, 0,
						1
				);
			}
		}
	}

	/**
	 * Fills the same 442 blocks with field_10033, without particles.
	 */
	public static void closeNineHole(MinecraftServer server){
		for(int x = 578 ; x <= 590 ; x++){
			for(int z = 1190 ; z <= 1223 ; z++){
				server.method_30002().method_8501(
						new class_2338(x, 61, z),
						class_2246.field_10033.method_9564()
				);
			}
		}
	}


	/**
	 * Puts the player back at grid position 0, one block up, in a fresh boat facing
	 * startingGridDirection, and resends the race status. Needs at least one grid position; an
	 * empty grid throws at startingGrid.get(0).
	 */
	public static void resetPlayer(class_3222 player, MinecraftServer server) {
		player.method_29239();
		player.method_5646();

		BodkinBoats.RESET_COUNTER += 1;

		StateSaverAndLoader state = (StateSaverAndLoader) server.method_30002().method_17983()
				.method_17924(StateSaverAndLoader.getPersistentStateType(), MOD_ID);
		// Corner mode uses the block corner, and otherwise the block centre, matching how
		// setRaceGrid places boats.
		if(state.startingGridCornerOfBlock){
			player.method_6082(
					state.startingGrid.get(0).method_10263(),
					state.startingGrid.get(0).method_10264() + 1,
					state.startingGrid.get(0).method_10260(),
					true
			);
		}
		else{
			player.method_6082(
					state.startingGrid.get(0).method_10263() + 0.5f,
					state.startingGrid.get(0).method_10264() + 1,
					state.startingGrid.get(0).method_10260() + 0.5f,
					true
			);
		}

		// The boat is spawned 0.5 above the player's new position, then the player is set to game
		// mode field_9216 and mounted.
		class_1690 boatEntity = new class_1690(
				player.method_51469(),
				player.method_23317(),
				player.method_23318() + 0.5,
				player.method_23321()
		);
		if (MusicSystem.set == 7){
			BodkinBoats.ACACIA_BOAT_SPEED_SCALE = 0.9f;
			boatEntity.method_47884(class_1690.class_1692.field_7725);
		}
		boatEntity.method_36456(state.startingGridDirection);

		player.method_51469().method_8649(boatEntity);


		player.method_7336(class_1934.field_9216);
		player.method_5873(boatEntity, true);

		BodkinBoats.sendRaceStatus(player, state.musicSet, state.trackName);

		//Time Trial
		if(RACE_STATE == 7){
			for(PowerUpCollectable powerUpCollectable : SPAWNED_POWER_UP_COLLECTABLES){
				BodkinBoats.broadcastPowerUpCollectableRemoved(server, powerUpCollectable.getBlockPos());
			}
			SPAWNED_POWER_UP_COLLECTABLES.clear();

			int i = 0;
			while(true) {
				try {
					for (class_1297 entity : server.method_30002().method_27909()) {
						if (entity instanceof FireballPowerUpEntity
								|| entity instanceof class_1545
								|| entity instanceof class_1481
								|| entity instanceof class_1634
								|| entity instanceof class_1542
								|| entity instanceof class_1303
						) {
							entity.method_5768();
						}
					}
					break;	//Break out of while loop on success
				} catch (ArrayIndexOutOfBoundsException ignored) {
				}

				i += 1;
				if(i > 3){
					break;
				}
			}

			class_2338 blockPos = new class_2338(
					state.startingGrid.get(0).method_10263(),
					state.startingGrid.get(0).method_10264() - 5,
					state.startingGrid.get(0).method_10260()
			);
			// The block five below grid position 0 becomes field_10201 when method_26215 is true,
			// and field_10124 otherwise, on every reset.
			if(server.method_30002().method_8320(blockPos).method_26215()){
				server.method_30002().method_8501(
						blockPos,
						class_2246.field_10201.method_9564()
				);
			}
			else{
				server.method_30002().method_8501(
						blockPos,
						class_2246.field_10124.method_9564()
				);
			}
		}
	}

	/**
	 * Same skip rules as updateEventInfo, plus a skip when no track name is set. Track and
	 * username are URL-encoded in UTF-8; the time is sent in milliseconds.
	 */
	public static void submitTtTime(String track, String username, long timeMs, MinecraftServer server){
		if(!server.method_3816()){
			System.out.println("Skipping submitTtTime as not dedicated server");
			return;//Don't do this on singleplayer worlds
		}

		if(FabricLoader.getInstance().isDevelopmentEnvironment()) {
			System.out.println("Skipping submitTtTime as debugging");
			return;//Don't do this when debugging
		}

		if(Objects.equals(track, "")){
			System.out.println("Skipping submitTtTime as no track name set");
			return;//Don't do this when track name not set
		}

		try {
			// password_tt.txt is read from the working directory. A missing file or network
			// failure is rethrown as a RuntimeException into the packet handler.
			String password = new String(Files.readAllBytes(Paths.get("password_tt.txt"))).trim();

			String urlString = "https://files.boat-events.example/bodkinBoats/submit_time_trial_time.php?password=" + password +
					"&time=" + timeMs + "&track="+ URLEncoder.encode(track, StandardCharsets.UTF_8)+ "&username="+ URLEncoder.encode(username, StandardCharsets.UTF_8);

			// Create a URL object
			URL url = new URL(urlString);

			// Open a connection
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Set request method
			conn.setRequestMethod("GET");

			// Set request headers
			conn.setRequestProperty("Accept", "application/json");

			// Get the response code
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) { // connection ok
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder response = new StringBuilder();
				String line;

				// Read response
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}

				// Close the reader
				reader.close();

				// Output the response
				System.out.println("Response: " + response.toString());
			} else {
				System.out.println("Failed to submit TT time. Response Code: " + responseCode);
			}

			// Disconnect
			conn.disconnect();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Parses ai_training_instructions.json from the working directory with Gson. Any failure, such
	 * as a missing file or invalid JSON, logs a message and returns null, which onInitialize
	 * treats as no training.
	 */
	public static AiTrainingInstructions getAiTrainingInstructions(){
		try {
			String txt = new String(Files.readAllBytes(Paths.get("ai_training_instructions.json"))).trim();
			Type type = new TypeToken<AiTrainingInstructions>(){}.getType();
			return new Gson().fromJson(txt, type);
		}
		catch (Exception ignored){
			System.out.println("No valid training instructions");
			return null;
		}
	}
}
