/*
 * Runs the server side of a boat race. onInitialize registers the network payload types with their
 * receivers, the sounds, the commands, items and blocks, and hooks player join and the start of
 * each server tick. Race progress lives in static fields that every method here shares:
 * RACE_STATE, MAX_LAPS, RACE_CLOCK, the time of the last state change, the checkpoint time map and
 * the list of collectables on the track. Track layout (checkpoints, grid, media room, cameras,
 * spawn points) is read on each use from the persistent state that StateSaverAndLoader describes.
 * A race runs startRace, then setRaceGrid forty ticks later, then three countdown steps and
 * setRaceGo, all driven by the tick handler, and ends with setRaceIdle. Each change is pushed to
 * every connected player by the broadcast and send methods, and a joining player is sent the whole
 * current picture.
 */
package uk.co.pelnonia.bodkin_boats;

import com.mojang.brigadier.context.CommandContext;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1545;
import net.minecraft.class_1588;
import net.minecraft.class_1690;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import uk.co.pelnonia.bodkin_boats.blocks.BodkinBoatBlocks;
import uk.co.pelnonia.bodkin_boats.items.BodkinBoatItems;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayload;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayloadS2C;
import uk.co.pelnonia.bodkin_boats.network.CheckpointsPayload;
import uk.co.pelnonia.bodkin_boats.network.MediaRoomPayload;
import uk.co.pelnonia.bodkin_boats.network.PowerUpCollectablePayload;
import uk.co.pelnonia.bodkin_boats.network.PowerUpCollectableSpawnsPayload;
import uk.co.pelnonia.bodkin_boats.network.RaceStatePayload;
import uk.co.pelnonia.bodkin_boats.network.RemovePowerUpCollectablePayload;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;
import uk.co.pelnonia.bodkin_boats.network.StartingGridPositionsPayload;
import uk.co.pelnonia.bodkin_boats.network.ToTrackPayload;
import uk.co.pelnonia.bodkin_boats.network.TrackCamerasPayload;
import uk.co.pelnonia.bodkin_boats.network.UsedPowerUpPayload;
import uk.co.pelnonia.bodkin_boats.physics.BoatPhysics;
import uk.co.pelnonia.bodkin_boats.powerups.fireball.FireballPowerUpEntity;
import uk.co.pelnonia.bodkin_boats.track.AddCheckpointCommand;
import uk.co.pelnonia.bodkin_boats.track.AddPowerUpSpawnCommand;
import uk.co.pelnonia.bodkin_boats.track.AddStartingGridPositionCommand;
import uk.co.pelnonia.bodkin_boats.track.AddTrackCameraCommand;
import uk.co.pelnonia.bodkin_boats.track.CheckpointReachedKeyModel;
import uk.co.pelnonia.bodkin_boats.track.EndRaceCommand;
import uk.co.pelnonia.bodkin_boats.track.MoveCheckpointCommand;
import uk.co.pelnonia.bodkin_boats.track.PowerUpCollectable;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;
import uk.co.pelnonia.bodkin_boats.track.RemoveCheckpointCommand;
import uk.co.pelnonia.bodkin_boats.track.RemoveTrackCameraCommand;
import uk.co.pelnonia.bodkin_boats.track.SetMediaRoomCommand;
import uk.co.pelnonia.bodkin_boats.track.SetStartingRotationCommand;
import uk.co.pelnonia.bodkin_boats.track.StartRaceCommand;

/**
 * Every field and method is static, so there is one race per server process; the instance only
 * serves to run onInitialize.
 */
public class BodkinBoats implements ModInitializer {

    /**
     * Namespace for every identifier registered here: the sounds, the entity type and the
     * persistent state key.
     */
    public static String MOD_ID = "bodkin_boats";

    /**
     * These sound fields hold null until onInitialize registers them, so reading them earlier
     * yields null.
     */
    public static class_3414 LARGE_COLLISION_SOUND;
    public static class_3414 SMALL_COLLISION_SOUND;

    public static class_3414 COUNTDOWN_SOUND;
    public static class_3414 GO_SOUND;

    public static class_3414 HOT_POTATO_TICK_1_SOUND;
    public static class_3414 HOT_POTATO_TICK_2_SOUND;
    public static class_3414 HOT_POTATO_TICK_3_SOUND;
    public static class_3414 HOT_POTATO_TICK_4_SOUND;

    public static class_3414 LAUNCH_PAD_SOUND;

    /**
     * Collectables currently on the track. spawnPowerUpCollectables adds at most one per spawn
     * position, and the removal receiver drops entries by position. setRaceIdle does not clear
     * this list, so entries carry over from one race to the next.
     */
    public static List<PowerUpCollectable> SPAWNED_POWER_UP_COLLECTABLES = new ArrayList<>();

    // player, lap and checkpoint -> timestamp reached
    public static Map<CheckpointReachedKeyModel, Long> CHECKPOINTS_REACHED = new HashMap<>();

    /**
     * Registered in the static initializer, when the class first loads and before onInitialize
     * runs, with a 0.5 by 0.5 size. The UsedPowerUpPayload receiver creates instances from it, and
     * startRace and setRaceGrid remove them.
     */
    public static final class_1299<FireballPowerUpEntity> FIREBALL_POWER_UP_ENTITY = class_2378.method_10230(
        class_7923.field_41177,
        class_2960.method_60655(BodkinBoats.MOD_ID, "fireball_power_up_entity"),
        FabricEntityTypeBuilder
                .create(class_1311.field_17715, FireballPowerUpEntity::new)
                .dimensions(class_4048.method_18385(0.5F, 0.5F))
                .build()
    );

    // -1: race not active. 0: active. 1-3: countdown. 4: on grid.
    public static int RACE_STATE = -1;
    /**
     * Lap count set by startRace, -1 while idle. The checkpoint receiver treats any lap above it
     * as a finish and drops anything past lap MAX_LAPS + 1, checkpoint 1.
     */
    public static int MAX_LAPS = -1;

    /**
     * Tick counter for the start sequence. At -1 the tick handler skips the sequence; startRace
     * sets it to 0, and each server tick adds one until setRaceIdle sets it back to -1.
     */
    public static int RACE_CLOCK = -1;
    /**
     * Epoch milliseconds of the last RACE_STATE change, sent together with RACE_STATE and MAX_LAPS
     * in every RaceStatePayload.
     */
    public static long RACE_STATE_TIMESTAMP = -1;

    /**
     * Edge length in blocks of the cube around the media room position; playerSignedUp treats
     * anyone inside that cube as not racing.
     */
    public static final int MEDIA_ROOM_SIZE = 5;

    /**
     * Each client-to-server type is registered with playC2S before its receiver is attached. The
     * playS2C registrations are what allow the send methods below to write those payloads.
     */
    @Override
    public void onInitialize() {
        PayloadTypeRegistry.playC2S().register(BodkinBoatPayload.PACKET_ID, BodkinBoatPayload.CODEC);
        // Hands BodkinBoatPayload straight to its own onServerReceive, unlike the receivers below,
        // which wrap their work in server().execute.
        ServerPlayNetworking.registerGlobalReceiver(
                BodkinBoatPayload.PACKET_ID, (payload, context) -> {
                    BodkinBoatPayload.onServerReceive(payload, context);
                }
        );
        // The same id and codec are registered for the other direction too, so this payload can
        // also be sent to clients.
        PayloadTypeRegistry.playS2C().register(BodkinBoatPayload.PACKET_ID, BodkinBoatPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CheckpointsPayload.PACKET_ID, CheckpointsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PowerUpCollectablePayload.PACKET_ID, PowerUpCollectablePayload.CODEC);

        PayloadTypeRegistry.playC2S().register(RemovePowerUpCollectablePayload.PACKET_ID, RemovePowerUpCollectablePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
            RemovePowerUpCollectablePayload.PACKET_ID,
            (payload, context) -> {
                // Removes every collectable whose pos equals the reported position, then tells all
                // players about the removal even when nothing matched.
                context.server().execute(() -> {
                    SPAWNED_POWER_UP_COLLECTABLES.removeIf(y -> y.pos.equals(payload.pos()));
                    broadcastPowerUpCollectableRemoved(context.server(), payload.pos());
                });
            }
        );
        PayloadTypeRegistry.playS2C().register(RemovePowerUpCollectablePayload.PACKET_ID, RemovePowerUpCollectablePayload.CODEC);

        PayloadTypeRegistry.playC2S().register(CheckpointReachedPayload.PACKET_ID, CheckpointReachedPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
            CheckpointReachedPayload.PACKET_ID,
            (payload, context) -> {
                context.server().execute(() -> {
                    // Reports are ignored unless the race is running (state 0) and the sender
                    // counts as signed up. Lap bounds, with MAX_LAPS = 3: lap 4 with checkpoint 0
                    // or 1 is accepted as a finish, while lap 4 checkpoint 2 and any lap 5 are
                    // dropped.
                    if(
                            BodkinBoats.RACE_STATE != 0 ||
                                !playerSignedUp(context.player(), context.server()) ||
                                    payload.lap() > MAX_LAPS + 1 ||
                                        (payload.lap() == MAX_LAPS + 1 && payload.checkpoint() > 1)
                    ) {
                        return;
                    }

                    // The key is made of the player's method_5667 value and profile name plus lap
                    // and checkpoint. A repeat report for the same key overwrites the stored time,
                    // which is the timestamp from the client's payload.
                    CheckpointReachedKeyModel key = new CheckpointReachedKeyModel(
                        context.player().method_5667(),
                        context.player().method_7334().getName(),
                        payload.lap(),
                        payload.checkpoint()
                    );

                    CHECKPOINTS_REACHED.put(key, payload.timestamp());
                    // Every player, the sender included, gets the new time at once; this payload
                    // carries the player's method_5845 value as its id.
                    broadcastPlayerReachedCheckpoint(
                        context.server(),
                        new CheckpointReachedPayloadS2C(
                            context.player().method_5845(),
                            context.player().method_7334().getName(),
                            payload.lap(),
                            payload.checkpoint(),
                            payload.timestamp()
                        )
                    );

                    // Each accepted report with a lap above MAX_LAPS runs the finish steps: a chat
                    // announcement, then the player actions below.
                    if(payload.lap() > MAX_LAPS) {
                        // The announcement text is the player's method_5477 name passed through
                        // method_10858(32) and trimmed, followed by " has finished!".
                        context.server().method_3760().method_43514(
                            class_2561.method_30163(
                                context.player().method_5477().method_10858(32).trim()
                                    + " has finished!"
                            ),
                            false
                        );

                        // method_29239 runs only when method_5765 holds. After that come the
                        // field_5905 effect and the move to the X, Y and Z of the player's world
                        // method_43126 position, in that order.
                        if(context.player().method_5765()){
                            context.player().method_29239();
                        }

                        context.player().method_6092(
                            new class_1293(
                                class_1294.field_5905,
                                1,
                                1,
                                true,
                                false,
                                false
                            )
                        );

                        context.player().method_6082(
                            context.player().method_37908().method_43126().method_10263(),
                            context.player().method_37908().method_43126().method_10264(),
                            context.player().method_37908().method_43126().method_10260(),
                            true
                        );
                    }
                });
            }
        );

        PayloadTypeRegistry.playS2C().register(RaceStatePayload.PACKET_ID, RaceStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(MediaRoomPayload.PACKET_ID, MediaRoomPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrackCamerasPayload.PACKET_ID, TrackCamerasPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PowerUpCollectableSpawnsPayload.PACKET_ID, PowerUpCollectableSpawnsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StartingGridPositionsPayload.PACKET_ID, StartingGridPositionsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CheckpointReachedPayloadS2C.PACKET_ID, CheckpointReachedPayloadS2C.CODEC);

        PayloadTypeRegistry.playC2S().register(UsedPowerUpPayload.PACKET_ID, UsedPowerUpPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
            UsedPowerUpPayload.PACKET_ID,
            (payload, context) -> {
                context.server().execute(() -> {
                    // The client sends the power-up as a string; PowerUpType.fromString turns it
                    // into the type used by the branches below.
                    PowerUpType powerUpType = PowerUpType.fromString(payload.powerUp());

                    // Nothing happens unless the player has a controlling vehicle and that vehicle
                    // is a class_1690; in every other case even the sound is skipped.
                    class_1297 controllingVehicle = context.player().method_49694();
                    if(controllingVehicle == null) {
                        return;
                    }

                    if(controllingVehicle instanceof class_1690 boatEntity) {
                        // The chosen type's sound plays at the player's position for every type,
                        // before any type-specific spawn.
                        context.player().method_37908().method_47967(
                                null,
                                context.player().method_23317(),
                                context.player().method_23318(),
                                context.player().method_23321(),
                                powerUpType.getSound(),
                                class_3419.field_15248,
                                1f,
                                1f,
                                0
                        );

                        // The fireball is placed five velocity steps ahead on x and z and 1.5
                        // above the reported position. It moves at twice the reported horizontal
                        // velocity, with 0 vertical. Example: position (100, 64, 200) with
                        // velocity (0.4, 0, -0.2) spawns it at (102, 65.5, 199) moving at (0.8, 0,
                        // -0.4).
                        if(powerUpType == PowerUpType.FIREBALL) {
                            FireballPowerUpEntity fireballPowerUpEntity = FIREBALL_POWER_UP_ENTITY.method_5883(
                                context.player().method_37908()
                            );
                            if (fireballPowerUpEntity != null) {
                                // owner is set before method_8649 adds the entity to the world, so
                                // the field is already filled when the entity enters it.
                                fireballPowerUpEntity.owner = context.player();

                                fireballPowerUpEntity.method_60949(
                                        new class_243(
                                                payload.position().x() + payload.velocity().x() * 5,
                                                payload.position().y() + 1.5f,
                                                payload.position().z() + payload.velocity().z() * 5
                                        ),
                                        0,
                                        0
                                );
                                fireballPowerUpEntity.method_18800(
                                        payload.velocity().x() * 2,
                                        0,
                                        payload.velocity().z() * 2
                                );

                                context.player().method_37908().method_8649(fireballPowerUpEntity);
                            }
                        } else if(powerUpType == PowerUpType.BLAZE) {
                            // The class_1299.field_6099 entity goes at the class_1690's
                            // method_24515 position offset by (0, 1, 0), with both angles 0. A
                            // null result from method_5883 skips the spawn.
                            class_1545 blazeEntity = class_1299.field_6099.method_5883(context.player().method_37908());
                            if (blazeEntity != null) {
                                blazeEntity.method_5725(
                                        boatEntity.method_24515().method_10069(0, 1, 0),
                                        0,
                                        0
                                );
                                context.player().method_37908().method_8649(blazeEntity);
                            }
                        } else if(powerUpType == PowerUpType.SHIELD) {
                            // Shield gives the sender a field_5907 effect built with the value
                            // 100. Any type other than these three only plays the sound.
                            context.player().method_6092(new class_1293(class_1294.field_5907, 100));
                        }
                    }
                });
            }
        );

        PayloadTypeRegistry.playS2C().register(SpinOutPayload.PACKET_ID, SpinOutPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(ToTrackPayload.PACKET_ID, ToTrackPayload.CODEC);

        // Each sound uses the same path for its registry key and its sound event id, both in the
        // MOD_ID namespace.
        LARGE_COLLISION_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(MOD_ID, "large_collision"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "large_collision"))
        );
        SMALL_COLLISION_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(MOD_ID, "small_collision"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "small_collision"))
        );

        COUNTDOWN_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(MOD_ID, "countdown"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "countdown"))
        );
        GO_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(MOD_ID, "go"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "go"))
        );

        HOT_POTATO_TICK_1_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(MOD_ID, "hot_potato_tick_1"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "hot_potato_tick_1"))
        );
        HOT_POTATO_TICK_2_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(MOD_ID, "hot_potato_tick_2"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "hot_potato_tick_2"))
        );
        HOT_POTATO_TICK_3_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(MOD_ID, "hot_potato_tick_3"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "hot_potato_tick_3"))
        );
        HOT_POTATO_TICK_4_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(MOD_ID, "hot_potato_tick_4"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "hot_potato_tick_4"))
        );

        LAUNCH_PAD_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655(MOD_ID, "launch_pad"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "launch_pad"))
        );

        BoatPhysics.init();

        AddCheckpointCommand.init();
        MoveCheckpointCommand.init();
        RemoveCheckpointCommand.init();
        AddPowerUpSpawnCommand.init();
        AddStartingGridPositionCommand.init();
        StartRaceCommand.init();
        EndRaceCommand.init();
        SetStartingRotationCommand.init();
        SetMediaRoomCommand.init();
        AddTrackCameraCommand.init();
        RemoveTrackCameraCommand.init();

        // A joining player gets the full current picture, one payload type after another, so a
        // client that connects mid-race gets the same track, state and checkpoint times as
        // everyone else.
        ServerPlayConnectionEvents.JOIN.register(
            (serverPlayNetworkHandler, packetSender, minecraftServer) -> {
                sendRaceStatus(serverPlayNetworkHandler.method_32311());
                sendMediaRoom(serverPlayNetworkHandler.method_32311(), minecraftServer);
                sendTrackCameras(serverPlayNetworkHandler.method_32311(), minecraftServer);
                sendCheckpoints(serverPlayNetworkHandler.method_32311());
                sendPowerUpCollectables(serverPlayNetworkHandler.method_32311());
                sendPowerUpCollectableSpawns(serverPlayNetworkHandler.method_32311());
                sendStartingGridPositions(serverPlayNetworkHandler.method_32311());
                sendPlayersReachedCheckpoints(serverPlayNetworkHandler.method_32311());
            }
        );

        // Runs at the start of every server tick whether or not a race is on. Spawning always
        // runs; the start sequence runs only while RACE_CLOCK is not -1.
        ServerTickEvents.START_SERVER_TICK.register(
            minecraftServer -> {
                // 0.004 is the threshold that every spawn point's random draw is compared against
                // on each tick.
                spawnPowerUpCollectables(minecraftServer, 0.004);

                if(RACE_CLOCK != -1) {
                    RACE_CLOCK++;

                    // The grid is built forty ticks after startRace. If setRaceGrid fails one of
                    // its checks it calls setRaceIdle, which puts RACE_CLOCK back to -1 and stops
                    // the sequence.
                    if(RACE_CLOCK == 40) {
                        setRaceGrid(minecraftServer);
                    }

                    // ticksSinceGrid is negative before the grid, so no branch below can match
                    // then. Each step comes 50 ticks after the last: countdown 3 at 607
                    // (RACE_CLOCK 647), 2 at 657, 1 at 707 and go at 757 (RACE_CLOCK 797). After
                    // go the clock keeps counting but matches nothing.
                    int ticksSinceGrid = RACE_CLOCK - 40;

                    if(
                            ticksSinceGrid == 25 + (int) Math.round(581.88) // 606.88
                    ) {
                        // countdown 3
                        setRaceCountdown(minecraftServer, 3);
                    } else if (
                            ticksSinceGrid == 25 + (int) Math.round(632.06) // 657.06
                    ) {
                        // countdown 2
                        setRaceCountdown(minecraftServer, 2);
                    } else if (
                            ticksSinceGrid == 25 + (int) Math.round(682.24) // 707.24
                    ) {
                        // countdown 1
                        setRaceCountdown(minecraftServer, 1);
                    } else if (
                            ticksSinceGrid == 25 + (int) Math.round(732) // 757
                    ) {
                        // go
                        setRaceGo(minecraftServer);
                    }
                }
            }
        );

        BodkinBoatItems.init();
        BodkinBoatBlocks.init();
    }

    /**
     * Returns every race field to its idle value, replaces the checkpoint map with an empty one,
     * then tells every player. Collectables and entities in the world are left as they are.
     */
    public static void setRaceIdle(MinecraftServer minecraftServer) {
        RACE_STATE = -1;
        RACE_STATE_TIMESTAMP = Instant.now().toEpochMilli();
        MAX_LAPS = -1;
        RACE_CLOCK = -1;

        CHECKPOINTS_REACHED = new HashMap<>();

        broadcastRaceStatus(minecraftServer);
    }

    /**
     * RACE_CLOCK and MAX_LAPS are set first so that the tick handler starts counting, and
     * setRaceIdle resets both if the grid is empty. Otherwise every class_1690,
     * FireballPowerUpEntity and class_1588 entity in the method_30002 world is removed with
     * method_5768. Each signed-up player is then moved to the method_46558 point of the first grid
     * position, and setRaceGrid follows forty ticks later.
     */
    public static void startRace(MinecraftServer minecraftServer, int laps) {
        RACE_CLOCK = 0;
        MAX_LAPS = laps;

        // Track data comes from the method_30002 world's persistent state, looked up by
        // StateSaverAndLoader's type under MOD_ID. Every method here that needs track data repeats
        // this lookup instead of keeping a copy.
        var state = minecraftServer.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );

        if(state.startingGrid.isEmpty()) {
            minecraftServer.method_3760().method_43514(
                class_2561.method_30163("Cannot start race as no grid positions set"),
                false
            );
            setRaceIdle(minecraftServer);
            return;
        }

        for(class_1297 entity : minecraftServer.method_30002().method_27909()) {
            if(
                    entity instanceof class_1690 ||
                        entity instanceof FireballPowerUpEntity ||
                            entity instanceof class_1588
            ) {
                entity.method_5768();
            }
        }

        // Every signed-up player is sent to the same first grid position; separate positions are
        // only handed out in setRaceGrid.
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            if(playerSignedUp(serverPlayerEntity, minecraftServer)) {
                serverPlayerEntity.method_6082(
                    state.startingGrid.getFirst().method_46558().field_1352,
                    state.startingGrid.getFirst().method_46558().field_1351,
                    state.startingGrid.getFirst().method_46558().field_1350,
                    false
                );
            }
        }
    }

    /**
     * Ending a race is the same as going idle: players are not moved and their class_1690 entities
     * stay.
     */
    public static void endRace(MinecraftServer minecraftServer) {
        setRaceIdle(minecraftServer);
    }

    /**
     * RACE_STATE 4 and the emptied map are set before the checks, and setRaceIdle overwrites both
     * if a check fails, so state 4 is broadcast only on success. The entity removal from startRace
     * is repeated here. Checkpoints are checked before grid positions, and either being empty
     * sends a chat message before any class_1690 is created.
     */
    public static void setRaceGrid(MinecraftServer minecraftServer) {
        RACE_STATE = 4;
        RACE_STATE_TIMESTAMP = Instant.now().toEpochMilli();

        CHECKPOINTS_REACHED = new HashMap<>();

        for(class_1297 entity : minecraftServer.method_30002().method_27909()) {
            if(
                    entity instanceof class_1690 ||
                            entity instanceof FireballPowerUpEntity ||
                            entity instanceof class_1588
            ) {
                entity.method_5768();
            }
        }

        var state = minecraftServer.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );

        if(state.checkpoints.isEmpty()) {
            minecraftServer.method_3760().method_43514(
                class_2561.method_30163("Cannot start race as no checkpoints set"),
                false
            );

            setRaceIdle(minecraftServer);
            return;
        }

        if(state.startingGrid.isEmpty()) {
            minecraftServer.method_3760().method_43514(
                class_2561.method_30163("Cannot start race as no grid positions set"),
                false
            );

            setRaceIdle(minecraftServer);
            return;
        }

        // Add at +index to stop players having identical time
        long now = Instant.now().toEpochMilli();

        // Signed-up players take grid positions in method_14571 order and wrap to the first
        // position when the positions run out: 3 positions and 5 players give indices 0, 1, 2, 0,
        // 1.
        int gridIndex = 0;
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            if(playerSignedUp(serverPlayerEntity, minecraftServer)) {
                if(gridIndex == state.startingGrid.size()) {
                    gridIndex = 0;
                }

                class_2338 pos = state.startingGrid.get(gridIndex);

                // Spawned at the method_46558 x and z of the grid position but at its plain y,
                // turned with method_36456 to startingGridDirection, and added to the world before
                // the player is put on it.
                class_1690 boatEntity = new class_1690(
                    minecraftServer.method_30002(),
                    pos.method_46558().method_10216(),
                    pos.method_10264(),
                    pos.method_46558().method_10215()
                );
                boatEntity.method_36456(state.startingGridDirection);
                minecraftServer.method_30002().method_8649(boatEntity);

                // The mode set here is the one playerSignedUp already required for this player.
                // method_5873 then puts the player on the new entity, with true as its second
                // argument.
                serverPlayerEntity.method_7336(class_1934.field_9216);
                serverPlayerEntity.method_5873(boatEntity, true);

                // Seeds lap 0, checkpoint 0 for each racer with now plus the grid index. With no
                // wrapping the values are now, now + 1, now + 2 and so on, in grid order.
                CHECKPOINTS_REACHED.put(
                    new CheckpointReachedKeyModel(
                        serverPlayerEntity.method_5667(),
                        serverPlayerEntity.method_7334().getName(),
                        0,
                        0
                    ),
                    now + gridIndex
                );

                gridIndex++;
            }
        }

        // Track data and the fresh checkpoint map go to all players only after the grid is filled,
        // so clients receive state 4 together with the racers' start entries.
        broadcastRaceStatus(minecraftServer);
        broadcastCheckpoints(minecraftServer);
        broadcastPowerUpCollectableSpawns(minecraftServer);
        broadcastPowerUpCollectables(minecraftServer);
        broadcastStartingGridPositions(minecraftServer);
        broadcastPlayersReachedCheckpoints(minecraftServer);
        broadcastTrackCameras(minecraftServer);
        broadcastMediaRoom(minecraftServer);
    }

    /**
     * Only 1 to 3 are accepted; any other value throws before any field changes.
     */
    public static void setRaceCountdown(MinecraftServer minecraftServer, int state) {
        if(state > 3 || state < 1) {
            throw new RuntimeException("Invalid countdown value: " + state);
        }
        RACE_STATE = state;
        RACE_STATE_TIMESTAMP = Instant.now().toEpochMilli();
        broadcastRaceStatus(minecraftServer);
    }

    /**
     * Go is state 0, the only state in which the checkpoint receiver accepts reports.
     */
    public static void setRaceGo(MinecraftServer minecraftServer) {
        RACE_STATE = 0;
        RACE_STATE_TIMESTAMP = Instant.now().toEpochMilli();
        broadcastRaceStatus(minecraftServer);
    }

    /**
     * A player counts as a racer when their field_13974.method_14257 equals class_1934.field_9216
     * and they are outside the media room cube. The cube is centred 0.5 into the mediaRoom block
     * with a half side of MEDIA_ROOM_SIZE / 2 = 2.5, and its bounds are inclusive. Example:
     * mediaRoom (10, 64, 20) excludes 8.0 to 13.0, 62.0 to 67.0 and 18.0 to 23.0 on the matching
     * axes.
     */
    public static boolean playerSignedUp(class_3222 player, MinecraftServer minecraftServer) {
        var state = minecraftServer.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );

        return (
                player.field_13974.method_14257() == class_1934.field_9216 &&
                    (
                            !(
                                player.method_23317() >= state.mediaRoom.method_10263() + 0.5f - (MEDIA_ROOM_SIZE / 2f) &&
                                player.method_23317() <= state.mediaRoom.method_10263() + 0.5f + (MEDIA_ROOM_SIZE / 2f) &&
                                player.method_23318() >= state.mediaRoom.method_10264() + 0.5f - (MEDIA_ROOM_SIZE / 2f) &&
                                player.method_23318() <= state.mediaRoom.method_10264() + 0.5f + (MEDIA_ROOM_SIZE / 2f) &&
                                player.method_23321() >= state.mediaRoom.method_10260() + 0.5f - (MEDIA_ROOM_SIZE / 2f) &&
                                player.method_23321() <= state.mediaRoom.method_10260() + 0.5f + (MEDIA_ROOM_SIZE / 2f)
                            )
                    )
        );
    }

    /**
     * Sends each player its own RaceStatePayload built from the current RACE_STATE, MAX_LAPS and
     * RACE_STATE_TIMESTAMP.
     */
    public static void broadcastRaceStatus(MinecraftServer minecraftServer) {
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            sendRaceStatus(serverPlayerEntity);
        }
    }

    public static void sendRaceStatus(class_3222 serverPlayerEntity) {
        ServerPlayNetworking.send(
            serverPlayerEntity,
            new RaceStatePayload(
                BodkinBoats.RACE_STATE,
                BodkinBoats.MAX_LAPS,
                BodkinBoats.RACE_STATE_TIMESTAMP
            )
        );
    }

    /**
     * Looks the state up once and sends the same mediaRoom to every player, whereas sendMediaRoom
     * looks it up on each call.
     */
    public static void broadcastMediaRoom(MinecraftServer minecraftServer) {
        var state = minecraftServer.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            ServerPlayNetworking.send(
                serverPlayerEntity,
                new MediaRoomPayload(
                    state.mediaRoom
                )
            );
        }
    }

    public static void sendMediaRoom(class_3222 serverPlayerEntity, MinecraftServer minecraftServer) {
        var state = minecraftServer.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );
        ServerPlayNetworking.send(
            serverPlayerEntity,
            new MediaRoomPayload(
                state.mediaRoom
            )
        );
    }

    /**
     * Sends the stored trackCameras collection to one player; broadcastTrackCameras sends the same
     * payload to every player.
     */
    public static void sendTrackCameras(class_3222 serverPlayerEntity, MinecraftServer minecraftServer) {
        var state = minecraftServer.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );
        ServerPlayNetworking.send(
            serverPlayerEntity,
            new TrackCamerasPayload(
                state.trackCameras
            )
        );
    }

    public static void broadcastTrackCameras(MinecraftServer minecraftServer) {
        var state = minecraftServer.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            ServerPlayNetworking.send(
                serverPlayerEntity,
                new TrackCamerasPayload(
                    state.trackCameras
                )
            );
        }
    }

    /**
     * Each stored spawn point gets a draw from the method_30002 world's field_9229 on every tick.
     * Because the draw is evaluated first, it happens whether or not the point is taken. A spawn
     * needs the draw below spawnChancePerCheckTick and no current collectable whose method_19455
     * to the point is 0, so a point never holds two. The type comes from PowerUpType.getRandom on
     * the same source and is stored as a string, and the new collectable is broadcast at once.
     */
    public static void spawnPowerUpCollectables(MinecraftServer minecraftServer, double spawnChancePerCheckTick) {
        var state = minecraftServer.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );

        for (class_2338 spawnPos : state.powerUpCollectableSpawnPoints) {
            if (
                minecraftServer.method_30002().field_9229.method_43058() < spawnChancePerCheckTick
                    && SPAWNED_POWER_UP_COLLECTABLES.stream().noneMatch(x -> x.pos.method_19455(spawnPos) == 0)
            ) {
                PowerUpCollectable powerUpCollectable = new PowerUpCollectable(
                    PowerUpType.getRandom(minecraftServer.method_30002().field_9229).toString(),
                    spawnPos
                );

                SPAWNED_POWER_UP_COLLECTABLES.add(powerUpCollectable);

                broadcastPowerUpCollectable(minecraftServer, powerUpCollectable);
            }
        }
    }

    /**
     * The state is reached through the player's field_13995, so no server argument is needed.
     */
    public static void sendStartingGridPositions(class_3222 serverPlayerEntity) {
        var state = serverPlayerEntity.field_13995.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );

        ServerPlayNetworking.send(
            serverPlayerEntity,
            new StartingGridPositionsPayload(
                state.startingGrid
            )
        );
    }

    public static void broadcastStartingGridPositions(MinecraftServer minecraftServer) {
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            sendStartingGridPositions(serverPlayerEntity);
        }
    }

    public static void sendPowerUpCollectableSpawns(class_3222 serverPlayerEntity) {
        var state = serverPlayerEntity.field_13995.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );

        ServerPlayNetworking.send(
            serverPlayerEntity,
            new PowerUpCollectableSpawnsPayload(
                state.powerUpCollectableSpawnPoints
            )
        );
    }

    public static void broadcastPowerUpCollectableSpawns(MinecraftServer minecraftServer) {
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            sendPowerUpCollectableSpawns(serverPlayerEntity);
        }
    }

    /**
     * Sent to every player whether or not the list held a collectable at pos.
     */
    public static void broadcastPowerUpCollectableRemoved(
        MinecraftServer minecraftServer,
        class_2338 pos
    ) {
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            ServerPlayNetworking.send(
                serverPlayerEntity,
                new RemovePowerUpCollectablePayload(pos)
            );
        }
    }

    public static void sendPowerUpCollectable(
        class_3222 serverPlayerEntity,
        PowerUpCollectable powerUpCollectable
    ) {
        ServerPlayNetworking.send(
            serverPlayerEntity,
            new PowerUpCollectablePayload(
                powerUpCollectable
            )
        );
    }

    /**
     * Sends one payload per collectable rather than one list; an empty list sends nothing.
     */
    public static void sendPowerUpCollectables(class_3222 serverPlayerEntity) {
        for (PowerUpCollectable powerUpCollectable : BodkinBoats.SPAWNED_POWER_UP_COLLECTABLES) {
            sendPowerUpCollectable(serverPlayerEntity, powerUpCollectable);
        }
    }

    public static void broadcastPowerUpCollectables(MinecraftServer minecraftServer) {
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            sendPowerUpCollectables(serverPlayerEntity);
        }
    }

    public static void broadcastPowerUpCollectable(
        MinecraftServer minecraftServer,
        PowerUpCollectable powerUpCollectable
    ) {
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            sendPowerUpCollectable(serverPlayerEntity, powerUpCollectable);
        }
    }

    /**
     * Sends the one payload object unchanged to every connected player.
     */
    public static void broadcastPlayerReachedCheckpoint(
        MinecraftServer minecraftServer,
        CheckpointReachedPayloadS2C payload
    ) {
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            ServerPlayNetworking.send(
                serverPlayerEntity,
                payload
            );
        }
    }

    public static void broadcastPlayersReachedCheckpoints(MinecraftServer minecraftServer) {
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            sendPlayersReachedCheckpoints(serverPlayerEntity);
        }
    }

    /**
     * Sends one payload per map entry in HashMap iteration order, which is unspecified; the id
     * field is the key's player().toString().
     */
    public static void sendPlayersReachedCheckpoints(class_3222 serverPlayerEntity) {
        for (var checkpoint: CHECKPOINTS_REACHED.entrySet()) {
            ServerPlayNetworking.send(
                serverPlayerEntity,
                new CheckpointReachedPayloadS2C(
                    checkpoint.getKey().player().toString(),
                    checkpoint.getKey().playerName(),
                    checkpoint.getKey().lap(),
                    checkpoint.getKey().checkpoint(),
                    checkpoint.getValue()
                )
            );
        }
    }

    public static void broadcastCheckpoints(MinecraftServer minecraftServer) {
        for (class_3222 serverPlayerEntity : minecraftServer.method_3760().method_14571()) {
            sendCheckpoints(serverPlayerEntity);
        }
    }

    /**
     * Sends the stored checkpoints collection, read through the player's field_13995, as one
     * payload.
     */
    public static void sendCheckpoints(class_3222 serverPlayerEntity) {
        var state = serverPlayerEntity.field_13995.method_30002().method_17983().method_17924(
                StateSaverAndLoader.getPersistentStateType(),
                BodkinBoats.MOD_ID
        );

        ServerPlayNetworking.send(
            serverPlayerEntity,
            new CheckpointsPayload(
                state.checkpoints
            )
        );
    }

    /**
     * Returns true when the command must stop: either the source fails method_43737, or the
     * player's method_31549().field_7477 is false. Each case sends its own feedback message first.
     * A false result means the caller may go on.
     */
    public static boolean checkIfCreativePlayer(CommandContext<class_2168> context){
        if(!context.getSource().method_43737()) {
            context.getSource().method_9226(
                () -> class_2561.method_43470("Must be a player to use this command"),
                false
            );
            return true;
        }

        if(!Objects.requireNonNull(context.getSource().method_44023()).method_31549().field_7477) {
            context.getSource().method_9226(
                () -> class_2561.method_43470("Must be a in creative to use this command"),
                false
            );
            return true;
        }

        return false;
    }

    /**
     * Searches the cells around the given class_1690 for BodkinBoatBlocks.LAUNCH_PAD_BLOCK.
     * belowBox is built from the method_5829 box with field_1322 - 0.5 and field_1322 as its
     * second and fifth values, a band 0.5 thick.
     */
    public static boolean getAboveLaunchPadBlock(class_1690 boat) {
        class_238 boatBox = boat.method_5829();
        class_238 belowBox = new class_238(
                boatBox.field_1323,
                boatBox.field_1322 - 0.5,
                boatBox.field_1321,
                boatBox.field_1320,
                boatBox.field_1322,
                boatBox.field_1324
        );

        // Each pair of bounds is method_15357 of one box value minus 1 and method_15384 of another
        // plus 1. The loops use every pair as a half-open range, so each axis gains one extra cell
        // at both ends.
        int i = class_3532.method_15357(belowBox.field_1323) - 1;
        int j = class_3532.method_15384(belowBox.field_1320) + 1;
        int k = class_3532.method_15357(belowBox.field_1322) - 1;
        int l = class_3532.method_15384(belowBox.field_1325) + 1;
        int m = class_3532.method_15357(belowBox.field_1321) - 1;
        int n = class_3532.method_15384(belowBox.field_1324) + 1;
        // One mutable position is reused for every cell instead of allocating one per lookup.
        class_2338.class_2339 mutable = new class_2338.class_2339();

        for(int x = i; x < j; ++x) {
            for(int z = m; z < n; ++z) {
                // skip the corner columns of the scanned area
                int o = (x == i || x == j - 1 ? 1 : 0) + (z == m || z == n - 1 ? 1 : 0);
                if (o != 2) {
                    for(int y = k; y < l; ++y) {
                        // Columns with o of 0 check every y. Edge columns with o of 1 skip the
                        // layers k and l - 1, and corner columns are never entered. The first
                        // launch pad found returns true, and false comes only after every
                        // remaining cell has been read with method_8320.
                        if (o <= 0 || y != k && y != l - 1) {
                            mutable.method_10103(x, y, z);
                            class_2680 blockState = boat.method_37908().method_8320(mutable);

                            if(blockState.method_27852(BodkinBoatBlocks.LAUNCH_PAD_BLOCK)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
