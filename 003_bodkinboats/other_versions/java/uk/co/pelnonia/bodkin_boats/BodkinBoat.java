/*
 * Runs the per-tick behaviour of a boat, along with the input, gravity and slipperiness overrides
 * that other code asks for. onTick records the location through BoatEntityAccess and runs
 * BoatPhysics.doBoatPhysics. It then sets the pressing flags for villager or zombie controllers
 * and turns those flags into yaw velocity and thrust. After carrying the boat on moving platforms,
 * it moves the boat in ten sub-steps and applies race-mode effects, leash pulling and network
 * sync. State is shared through static fields on BodkinBoatsClient, BodkinBoats,
 * ClientCheckpointTracker and HornHandler, so the order of steps inside onTick decides what each
 * later step sees. setInputs decides whether raw key input is replaced before it reaches the
 * pressing flags.
 */
package uk.co.pelnonia.bodkin_boats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1634;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_4050;
import net.minecraft.class_4051;
import net.minecraft.class_746;
import net.minecraft.class_7472;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.ai.BbPathfinding;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.misc.Vec3dAndYaw;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;
import uk.co.pelnonia.bodkin_boats.music.MusicSystem;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayloadAndDif;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayload;
import uk.co.pelnonia.bodkin_boats.network.RanIntoSnakePayload;
import uk.co.pelnonia.bodkin_boats.network.SpawnExperiencePayload;
import uk.co.pelnonia.bodkin_boats.physics.BoatPhysics;
import uk.co.pelnonia.bodkin_boats.track.BbRacingScoreboard;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientCheckpointTracker;
import uk.co.pelnonia.bodkin_boats.track.ClientEquippedPowerUpHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientPowerUpCollectableTracker;
import uk.co.pelnonia.bodkin_boats.track.HonkData;
import uk.co.pelnonia.bodkin_boats.track.HornHandler;
import uk.co.pelnonia.bodkin_boats.track.LatestCheckpointForPlayer;
import uk.co.pelnonia.bodkin_boats.track.MovingPlatform;

public class BodkinBoat {
    /**
     * Static, so it is shared by every boat; onTick clears it just before the ten sub-moves, so a
     * value set during one boat's move never carries into the next move.
     */
    public static boolean DONE_BOUNCE_FOR_THIS_TICK = false;

    /**
     * True only when the world's method_8608 is true, a local client player (field_1724) exists,
     * and the controlling entity is a class_1657 whose method_5628 id matches that player. The
     * early return means class_310.method_1551() is reached only when method_8608 is true.
     */
    static boolean controllingAsClient(class_1690 boatEntity, class_1297 controlling) {
        if (!boatEntity.method_37908().method_8608()) {
            return false;
        }

        class_310 minecraftClient = class_310.method_1551();

        return
                boatEntity.method_37908().method_8608() &&
                        minecraftClient.field_1724 != null &&
                        controlling instanceof class_1657 &&
                        controlling.method_5628() == minecraftClient.field_1724.method_5628();
    }

    /**
     * True when method_8608 is false, method_5682 is non-null and the controlling entity is not a
     * class_1657, which includes having no controller at all. It needs the opposite method_8608
     * value to controllingAsClient, so the two are never both true.
     */
    static boolean controllingAsServer(class_1690 boatEntity) {
        return (
                !boatEntity.method_37908().method_8608() &&
                        boatEntity.method_5682() != null &&
                        !(boatEntity.method_31483() instanceof class_1657)
        );
    }


    /**
     * When either side controls the boat, this gives 0.0 only while it sits within 0.05 of a
     * moving platform and empty otherwise. When neither side controls it, for example a boat that
     * another client's player is steering, it always gives 0.0.
     */
    public static Optional<Double> getGravity(class_1690 boatEntity) {
        class_1297 controlling = boatEntity.method_31483();

        boolean _controllingAsClient = controllingAsClient(boatEntity, controlling);
        boolean _controllingAsServer = controllingAsServer(boatEntity);

        if (_controllingAsClient || _controllingAsServer) {
            Optional<MovingPlatform> movingPlatform = BoatPhysics.getOnMovingPlatform(boatEntity, 0.05f);

            if (movingPlatform.isPresent()) {
                return Optional.of(0.0);
            }
        } else {
            return Optional.of(0.0);
        }

        return Optional.empty();
    }

    /**
     * Step order matters: physics runs first, then AI inputs, then yaw and thrust from the flags,
     * then platform carry, then the sub-stepped move, and only after that the effects, which read
     * the position that move produced.
     */
    public static void onTick(class_1690 boat, BoatEntityAccess boatVars) {
        class_1297 controlling = boat.method_31483();

        // Runs only for the field_7725 variant and only on the tick where field_6012 is exactly
        // 10, so method_60490 is applied once rather than every tick.
        if(boat.method_47885() == class_1690.class_1692.field_7725 && boat.field_6012 == 10){
            boat.method_60490(boat.method_18377(class_4050.field_18076));
        }

        // Manually update/check location so we can set it ourselves
        boatVars.setLastLocation(boatVars.getLocation());
        // The previous location is copied out before invokeCheckLocation overwrites it, so last
        // and current always differ by exactly one tick.
        boatVars.setLocation(boatVars.invokeCheckLocation());

        // Only where method_8608 is false; both the lead checks and the unridden-boat cleanup
        // below stay on that side.
        if(!boat.method_37908().method_8608()){
            //Taming functionality

            class_1297 leadHolder = boat.method_60952();
            if(leadHolder != null){
                class_243 deltaToTarget = leadHolder.method_19538().method_1020(boat.method_19538());;
                class_243 rotVec = boat.method_5720();

                double d = deltaToTarget.method_1026(rotVec);
                double angleToTarget = Math.toDegrees(
                        Math.acos(
                                d / deltaToTarget.method_1033() * rotVec.method_1033()
                        )
                );

                // Any one of these calls method_5932(true, false) on the boat: the holder fails
                // method_5805, the holder is method_31481, the holder is more than 250 away by
                // method_5739, or the controlling server player is honking according to
                // HornHandler.getHonk.
                if(!leadHolder.method_5805() || leadHolder.method_31481() || leadHolder.method_5739(boat) > 250 || (controlling instanceof class_3222 player && HornHandler.getHonk(player))){
                    boat.method_5932(true, false);
                }
            }

            // The spawn test uses strict bounds: a boat 2.9 from spawn on both x and z with y
            // below 1000 gets 0.1 added on y through method_5762 each tick, while one at exactly
            // 3.0 falls through to method_5768. That else branch is skipped while RACE_STATE is 5
            // or 6.
            if(!boat.method_5782()){
                //Float unridden boats near the world spawn, remove them elsewhere
                if(
                    Math.abs(boat.method_19538().field_1352 - boat.method_37908().method_43126().method_10263()) < 3.0
                    &&
                    Math.abs(boat.method_19538().field_1350 - boat.method_37908().method_43126().method_10260()) < 3.0
                    &&
                    boat.method_19538().field_1351 < 1000.0
                ){
                    boat.method_5762(0, 0.1f, 0);
                }else {
                    if (BodkinBoats.RACE_STATE != 5 && BodkinBoats.RACE_STATE != 6) {
                        boat.method_5768();
                    }
                }
            }
        }

        boolean _controllingAsClient = controllingAsClient(boat, controlling);
        boolean _controllingAsServer = controllingAsServer(boat);
        // Gates the whole launch pad, steering, trail, warp, leash and sync block further down.
        boolean controllingHere = _controllingAsClient || _controllingAsServer;

        // Physics runs before this tick's pressing flags are turned into velocity, so thrust added
        // below is applied on top of the result of BoatPhysics.
        BoatPhysics.doBoatPhysics(boat, controlling, 1.0f, 1.0f);

        // The villager presses forward on a random half of ticks via
        // method_59922().method_43056(), never presses back or left, and holds right while the yaw
        // velocity magnitude is under 100, so it keeps turning one way.
        if(_controllingAsServer && controlling instanceof class_1646 villager && true){
            //Handle villager controlling
            ((BoatEntityAccess) boat).setPressingForward(villager.method_59922().method_43056());
            ((BoatEntityAccess) boat).setPressingBack(false);
            ((BoatEntityAccess) boat).setPressingLeft(false);
            ((BoatEntityAccess) boat).setPressingRight(Math.abs(((BoatEntityAccess) boat).getYawVelocity()) < 100.0f);
        } else if(_controllingAsServer && controlling instanceof class_1642 zombie){
            //Handle zombie controlling
            class_1309 target = zombie.method_5968();

            // If the zombie has no method_5968 target, it falls back to the world's method_18460
            // lookup with range 9999.0, and it stops all input when that also returns null.
            if(target == null) target = zombie.method_37908().method_18460(zombie, 9999.0);

            if(target != null){
                // A null path clears all four flags in the else branch below, so the boat stops
                // steering rather than keeping last tick's input.
                List<class_2338> path = BbPathfinding.getPathTo(boat, target.method_24515());

                if(path != null){
                    class_243 deltaToTarget = path.getFirst().method_46558().method_1020(boat.method_19538());
                    // Waypoints within 1.5 of their method_46558 centre are dropped one by one, so
                    // the boat always aims at the first one still ahead. When the list runs out,
                    // it aims straight at the target and leaves the loop.
                    while(deltaToTarget.method_1033() < 1.5) {
                        if(!path.isEmpty()) path.removeFirst();

                        if(!path.isEmpty()) {
                            deltaToTarget = path.getFirst().method_46558().method_1020(boat.method_19538());
                        } else {
                            //Something wrong with pathfinding
                            deltaToTarget = target.method_19538().method_1020(boat.method_19538());
                            break;
                        }
                    }
                    class_243 rotVec = boat.method_5720();

                    double d = deltaToTarget.method_1026(rotVec);
                    class_243 cross = deltaToTarget.method_1036(rotVec);
                    // The angle comes from the dot product. Forward is held only while the aim
                    // point is more than 3.0 away, and turning starts only past 10 degrees, with
                    // the side taken from the sign of cross.y. For example, 20 degrees off with
                    // cross.y above 0 presses right only.
                    double angleToTarget = Math.toDegrees(
                        Math.acos(
                            d / deltaToTarget.method_1033() * rotVec.method_1033()
                        )
                    );

                    ((BoatEntityAccess) boat).setPressingForward(deltaToTarget.method_1033() > 3.0);
                    ((BoatEntityAccess) boat).setPressingBack(false);
                    ((BoatEntityAccess) boat).setPressingLeft(angleToTarget > 10.0 && cross.field_1351 < 0.0);
                    ((BoatEntityAccess) boat).setPressingRight(angleToTarget > 10.0 && cross.field_1351 > 0.0);
                } else {
                    ((BoatEntityAccess) boat).setPressingForward(false);
                    ((BoatEntityAccess) boat).setPressingBack(false);
                    ((BoatEntityAccess) boat).setPressingLeft(false);
                    ((BoatEntityAccess) boat).setPressingRight(false);
                }
            } else {
                ((BoatEntityAccess) boat).setPressingForward(false);
                ((BoatEntityAccess) boat).setPressingBack(false);
                ((BoatEntityAccess) boat).setPressingLeft(false);
                ((BoatEntityAccess) boat).setPressingRight(false);
            }
        }

        // Runs before the flags are read below, so this tick's key changes affect yaw and thrust
        // within the same tick.
        boatVars.invokeUpdateVelocity();

        float acceleration = 0.0f;

        // Each tick left takes 1 from the yaw velocity and right adds 1; with both held they
        // cancel, so the yaw velocity is unchanged.
        if (boatVars.getPressingLeft()) {
            boatVars.setYawVelocity(boatVars.getYawVelocity() - 1.0f);
        }

        if (boatVars.getPressingRight()) {
            boatVars.setYawVelocity(boatVars.getYawVelocity() + 1.0f);
        }

        // Exactly one of left or right, with neither forward nor back, gives a 0.005 push, so
        // turning on the spot still creeps ahead.
        if (boatVars.getPressingRight() != boatVars.getPressingLeft() && !boatVars.getPressingForward() && !boatVars.getPressingBack()) {
            acceleration += 0.005f;
        }

        // The yaw is updated before the thrust direction is computed, so the thrust below follows
        // the heading after this tick's turn.
        boat.method_36456(boat.method_36454() + boatVars.getYawVelocity());

        if (boatVars.getPressingForward()) {
            // Forward adds 0.04 and back takes 0.005, so holding both still gives 0.035 of forward
            // thrust.
            acceleration += 0.04f;
        }

        if (boatVars.getPressingBack()) {
            acceleration -= 0.005f;
        }

        // The x part uses method_15374 of the negated yaw and the z part uses method_15362 of the
        // yaw, with the yaw converted from degrees to radians and both scaled by the acceleration.
        // With acceleration 0 the velocity is unchanged.
        boat.method_18799(
                boat.method_18798().method_1031(
                        (double) (class_3532.method_15374(-boat.method_36454() * ((float) Math.PI / 180)) * acceleration),
                        0.0,
                        (double) (class_3532.method_15362(boat.method_36454() * ((float) Math.PI / 180)) * acceleration)
                )
        );



        // Carry the boat along with any moving platform it is on
        moveOnPlatforms(boat, _controllingAsClient);

        // Cleared here so that bounce handling during the sub-moves can fire again for this boat's
        // movement this tick.
        BodkinBoat.DONE_BOUNCE_FOR_THIS_TICK = false;
        // The step is computed once as velocity / 10, so a velocity of (1, 0, 0) becomes ten
        // method_5784 moves of 0.1. Velocity changes made during those moves do not alter the
        // remaining steps.
        int collisionResolution = 10;
        class_243 subMoveVel = boat.method_18798().method_1021(1.0 / collisionResolution);
        for(int i = 0; i < collisionResolution; i++){
            boat.method_5784(class_1313.field_6305, subMoveVel);
        }

        // Only where method_8608 is false, and only while the controlling player has
        // VEXING_EFFECT. The search box is the player's bounding box grown by 6.0 * 6.0, which is
        // 36.0 rather than 6.
        if(!boat.method_37908().method_8608() && boat.method_31483() != null && boat.method_31483() instanceof class_1657 player && ((class_1657) boat.method_31483()).method_6059(BodkinBoats.VEXING_EFFECT)){
            class_3218 serverWorld = (class_3218) boat.method_37908();
            class_1634 ghost = serverWorld.method_21726(
                    class_1634.class,
                    class_4051.field_18092,
                    player,
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    player.method_5829().method_1014(6.0 * 6.0)
            );

            // A new class_1634 is spawned only when none was found in that box, which limits how
            // many accumulate around the player.
            if(ghost == null){
                class_1634 vexEntity = class_1299.field_6059.method_5883(boat.method_37908());
                if(vexEntity != null){
                    // The offset is -cos((yaw + 90)°) * 0.6 on x, 0.2 on y and -sin((yaw + 90)°) *
                    // 0.6 on z. At yaw 0 that is (0, 0.2, -0.6).
                    vexEntity.method_60949(
                            boat.method_19538().method_1031(
                                    - Math.cos((boat.method_36454() + 90.0f) * Math.PI / 180) * 0.6f,
                                    0.2f,
                                    - Math.sin((boat.method_36454() + 90.0f) * Math.PI / 180) * 0.6f
                            ),
                            boat.method_36454(),
                            0
                    );
                    // All settings are applied before method_8649 adds the entity to the world.
                    // The effect lasts 1000*100, which is 100000, with amplifier 255.
                    vexEntity.method_5943(serverWorld, serverWorld.method_8404(boat.method_24515()), class_3730.field_16471, null);
                    vexEntity.method_7181(9999);
                    vexEntity.method_6092(new class_1293(class_1294.field_5907, 1000*100, 255, true, false));
                    vexEntity.method_5971();
                    vexEntity.method_5665(class_2561.method_30163(""));
                    vexEntity.method_5880(false);
                    boat.method_37908().method_8649(vexEntity);
                }
            }
        }

        if(controllingHere){
            //Give boost if sitting on booster
            int launchPadOver = BodkinBoats.getAboveLaunchPadBlock(boat);
            // A return of 0 means no pad. A value of 1 gives 0.2 plus 5% of the horizontal speed,
            // and any other non-zero value gives a flat 1.0. For example, value 1 with horizontal
            // velocity (0.6, 0.8) has speed 1.0 and gives 0.25. The y velocity is replaced, not
            // added to, while x and z are kept.
            if(launchPadOver != 0){
                float launchAmt = launchPadOver == 1 ? 0.2f : 1.0f;

                if(launchPadOver == 1) launchAmt += (float) Math.sqrt(Math.pow(boat.method_18798().field_1352, 2) + Math.pow(boat.method_18798().field_1350, 2)) * 0.05f;

                boat.method_18800(
                        boat.method_18798().field_1352,
                        launchAmt,
                        boat.method_18798().field_1350
                );

                // The sound flag is only set for pad type 2 and only on the controlling client,
                // since it is a BodkinBoatsClient static.
                if(_controllingAsClient && launchPadOver == 2){
                    BodkinBoatsClient.TO_PLAY_LAUNCH_PAD_SOUND = true;
                }
            }

            //ASC auto AI centre steering
            if(_controllingAsClient && BodkinBoatsClient.RACE_STATE == 9) {
                // Aims at world x 0.5, z 0.5 no matter where the track is.
                double deltaX = 0.5 - boat.method_19538().field_1352;
                double deltaZ = 0.5 - boat.method_19538().field_1350;

                // Points the yaw at world x 0.5, z 0.5; the -90 shifts the angle from method_15349
                // into the yaw frame. The loops bring originalYaw within 180 of the target.
                float targetYaw = class_3532.method_15393(
                    (float) (class_3532.method_15349(deltaZ, deltaX) * 180.0 / (float) Math.PI) - 90
                );
                float originalYaw = boat.method_36454();

                while (targetYaw - originalYaw > 180) {
                    originalYaw += 360.0f;
                }

                while (targetYaw - originalYaw < -180) {
                    originalYaw -= 360.0f;
                }

                // More than 6 degrees off turns 5 per tick, between 1.5 and 6 turns 1, and within
                // 1.5 leaves the yaw alone. For example, target 90 from 80 goes 85, 86, 87, 88, 89
                // and then stops. The unwrapped originalYaw is written back, so the yaw may end up
                // offset by a multiple of 360.
                if(originalYaw > targetYaw + 6.0f) {
                    boat.method_36456(originalYaw - 5.0f);
                } else if(originalYaw < targetYaw - 6.0f) {
                    boat.method_36456(originalYaw + 5.0f);
                } else if(originalYaw > targetYaw + 1.5f) {
                    boat.method_36456(originalYaw - 1.0f);
                }else if(originalYaw < targetYaw - 1.5f) {
                    boat.method_36456(originalYaw + 1.0f);
                }
            }

            //Slither handle collision
            if(_controllingAsClient && BodkinBoatsClient.RACE_STATE == 10) {
                // The trail positions are updated before the hit test, so this tick's trails are
                // the ones checked below.
                BodkinBoatsClient.updateSlitherPositions(boat.method_37908().method_8428(), boat, boat.method_19538());
                if(boat.method_31483() instanceof class_1657 selfPlayer) {
                    float selfGhostAmt = BodkinBoatsClient.getGhostAmount(selfPlayer);
                    //Positions the driving player's boat passed through during this tick
                    class_243 pastPos1 = boat.method_19538().method_1020(boat.method_18798().method_1021(0.25));
                    class_243 pastPos2 = boat.method_19538().method_1020(boat.method_18798().method_1021(0.5));
                    class_243 pastPos3 = boat.method_19538().method_1020(boat.method_18798().method_1021(0.75));

                    //Make sure this player is visible, ghosts shouldn't collect or run into trails
                    if(selfGhostAmt == 0f) {
                        trailLoop:
                        for (Map.Entry<Integer, Queue<class_243>> trail : BodkinBoatsClient.SLITHER_PAST_POSITIONS.entrySet()) {
                            // The boat's own trail is skipped by comparing keys with its
                            // method_5628 id, and trails whose id no longer resolves through
                            // method_8469 are skipped too.
                            if (trail.getKey() != boat.method_5628() && boat.method_37908().method_8469(trail.getKey()) instanceof class_1297 entity) {
                                //Similarly, ghosts (close enough to transparent to not be visible) shouldn't be counted, and shouldn't be something you can collect by driving over their trail
                                float ghostAmt = 0f;
                                if (entity.method_5642() instanceof class_1657 trailOwner) {
                                    ghostAmt = BodkinBoatsClient.getGhostAmount(trailOwner);
                                }
                                if (ghostAmt == 0f) {
                                    // The loop runs over a copy of the queue, so the checks never
                                    // iterate the shared SLITHER_PAST_POSITIONS queue directly.
                                    List<class_243> pointList = new ArrayList<>(trail.getValue());
                                    for (class_243 point : pointList) {
                                        if (
                                            boat.method_19538().method_1022(point) < 0.8f
                                            || pastPos1.method_1022(point) < 0.8f
                                            || pastPos2.method_1022(point) < 0.8f
                                            || pastPos3.method_1022(point) < 0.8f
                                        ) {
                                            // Falls back to "Unknown" when the trail's method_5642
                                            // is not a class_1657; player names pass through
                                            // method_10858(32) before being sent.
                                            String ranInTo = "Unknown";
                                            if (entity.method_5642() instanceof class_1657 ranIntoPlayer) {
                                                ranInTo = ranIntoPlayer.method_5477().method_10858(32);
                                            }
                                            ClientPlayNetworking.send(new RanIntoSnakePayload(ranInTo));

                                            Queue<class_243> myTrail = BodkinBoatsClient.SLITHER_PAST_POSITIONS.get(boat.method_5628());
                                            if (myTrail != null) {
                                                // Only every seventh point of the boat's own trail,
                                                // at indices 0, 7, 14 and so on, sends a
                                                // SpawnExperiencePayload 0.5 above that point with
                                                // value 40. A 15-point trail sends 3 payloads.
                                                int i = 0;
                                                for (class_243 myPoint : myTrail) {
                                                    if (i % 7 == 0) {
                                                        ClientPlayNetworking.send(new SpawnExperiencePayload(
                                                            (float) myPoint.field_1352,
                                                            (float) myPoint.field_1351 + 0.5f,
                                                            (float) myPoint.field_1350,
                                                            40
                                                        ));
                                                    }
                                                    i++;
                                                }
                                            }

                                            // Respawns at a random entry of
                                            // STARTING_GRID_POSITIONS, moved by 0.5 on every axis
                                            // from the block position.
                                            class_2338 respawnPos = BodkinBoatsClient.STARTING_GRID_POSITIONS.get(
                                                    boat.method_59922().method_43048(BodkinBoatsClient.STARTING_GRID_POSITIONS.size()));
                                            boat.method_23327(respawnPos.method_10263() + 0.5f, respawnPos.method_10264() + 0.5f, respawnPos.method_10260() + 0.5f);
                                            // Leaves the trail loop, so at most one hit is
                                            // handled per tick.
                                            break trailLoop;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //Handle warping to player ahead on warp effect
            if(_controllingAsClient && boat.method_31483() != null && boat.method_31483() instanceof class_1657 && ((class_1657) boat.method_31483()).method_6059(BodkinBoats.WARP_EFFECT)
                    && class_310.method_1551().field_1724 != null
                    ) {
                Optional<LatestCheckpointForPlayer> playerToWarpTo = null;

                // The warp target is picked once from getPlayerAhead(true) and remembered by uuid,
                // so later ticks follow the same player even if the ranking changes.
                if(BodkinBoatsClient.PLAYER_TO_WARP_TO == null){
                    playerToWarpTo = BbRacingScoreboard.getPlayerAhead(true);

                    playerToWarpTo.ifPresent(latestCheckpointForPlayer -> BodkinBoatsClient.PLAYER_TO_WARP_TO = latestCheckpointForPlayer.uuid);
                } else {
                    playerToWarpTo = BbRacingScoreboard.getLatestCheckpointForPlayer(BodkinBoatsClient.PLAYER_TO_WARP_TO);

                    // When the connection's method_2871 lookup of that uuid returns null, the
                    // stored uuid is cleared so the next tick picks again. This tick still uses
                    // the value already fetched.
                    if(playerToWarpTo.isPresent() && class_310.method_1551().method_1562() != null && class_310.method_1551().method_1562().method_2871(playerToWarpTo.get().uuid) == null){
                        BodkinBoatsClient.PLAYER_TO_WARP_TO = null;
                    }
                }

                if(playerToWarpTo.isPresent()) {
                    // While the target is ahead, by a higher lap or the same lap with a higher
                    // checkpoint, this boat's checkpoint moves up by exactly one per tick and each
                    // step is reported with CheckpointReachedPayload.
                    if(playerToWarpTo.get().lap > ClientCheckpointTracker.lap || (playerToWarpTo.get().lap == ClientCheckpointTracker.lap && playerToWarpTo.get().checkpoint > ClientCheckpointTracker.lastCheckpointIndex)){
                        ClientCheckpointTracker.lastCheckpointIndex++;

                        // The index wraps to 1, not 0, and the lap goes up by one. For example,
                        // with 5 checkpoints, index 4 becomes 5 and then wraps to 1. The lap
                        // message is shown only while the lap does not exceed MAX_LAPS.
                        if(ClientCheckpointTracker.lastCheckpointIndex >= ClientCheckpointTracker.CHECKPOINTS.size()) {
                            ClientCheckpointTracker.lastCheckpointIndex = 1;
                            ClientCheckpointTracker.lap++;
                            if(ClientCheckpointTracker.lap <= BodkinBoatsClient.MAX_LAPS){
                                class_310.method_1551().field_1724.method_43496(class_2561.method_30163("Lap: " + ClientCheckpointTracker.lap + " / " + BodkinBoatsClient.MAX_LAPS));
                            }
                        }

                        ClientPlayNetworking.send(new CheckpointReachedPayload(ClientCheckpointTracker.lap, ClientCheckpointTracker.lastCheckpointIndex, NtpTimeSync.getTrueTime()));
                    }

                    // The boat only locks on once it is level with the target on lap and
                    // checkpoint, so the catch-up above finishes before any position snapping.
                    if(playerToWarpTo.get().lap == ClientCheckpointTracker.lap && playerToWarpTo.get().checkpoint == ClientCheckpointTracker.lastCheckpointIndex) {
                        Integer boatAheadId = BodkinBoatsClient.BOATS_RIDING.get(playerToWarpTo.get().uuid);

                        if (boatAheadId != null) {
                            BodkinBoatPayloadAndDif boatAheadPayloadAndDif = BodkinBoatsClient.LATEST_BODKIN_BOAT_PAYLOAD.get(boatAheadId);

                            if (boatAheadPayloadAndDif != null) {
                                // The yaw is copied from the target's payload, and the yaw
                                // velocity is zeroed so it does not add a turn on top of the
                                // copied yaw.
                                boat.method_36456(boatAheadPayloadAndDif.bodkinBoatPayload().yawAndYawVel().x);
                                boatVars.setYawVelocity(0.0f);

                                boat.method_18800(
                                        boatAheadPayloadAndDif.bodkinBoatPayload().velocity().x() * 0.7f,
                                        boatAheadPayloadAndDif.bodkinBoatPayload().velocity().y() * 0.7f,
                                        boatAheadPayloadAndDif.bodkinBoatPayload().velocity().z() * 0.7f
                                );

                                // The default is 3 above the target. When the target's payload
                                // velocity is longer than 0.0001, the point becomes 2 behind along
                                // the normalized velocity and 1.5 up.
                                class_243 targetPos = new class_243(boatAheadPayloadAndDif.bodkinBoatPayload().pos().x, boatAheadPayloadAndDif.bodkinBoatPayload().pos().y + 3.0f, boatAheadPayloadAndDif.bodkinBoatPayload().pos().z);;

                                if (boatAheadPayloadAndDif.bodkinBoatPayload().velocity().length() > 0.0001f) {
                                    Vector3f normalizedVel = new Vector3f(0, 0, 0);
                                    boatAheadPayloadAndDif.bodkinBoatPayload().velocity().normalize(normalizedVel);
                                    targetPos = new class_243(boatAheadPayloadAndDif.bodkinBoatPayload().pos().x + (normalizedVel.x * -2.0f), boatAheadPayloadAndDif.bodkinBoatPayload().pos().y + 1.5f, boatAheadPayloadAndDif.bodkinBoatPayload().pos().z + (normalizedVel.z * -2.0f));
                                }

                                // requireNonNull relies on the method_6059 check for WARP_EFFECT
                                // above. The switch happens once method_5584 on that instance
                                // drops below 20.
                                boolean nearlyOver = Objects.requireNonNull(((class_1657) boat.method_31483()).method_6112(BodkinBoats.WARP_EFFECT)).method_5584() < 20;
                                float mul = nearlyOver ? 0.5f : 0.07f;

                                // x and z close 7% of the gap per tick, or 50% once nearly over,
                                // so a 10-block gap shrinks by 0.7 or 5.0. The y is set directly
                                // to the target height.
                                boat.method_23327(
                                    boat.method_23317() + (targetPos.method_10216() - boat.method_19538().field_1352) * mul,
                                    targetPos.method_10214(),
                                    boat.method_23321() + (targetPos.method_10215() - boat.method_19538().field_1350) * mul
                                );
                            }
                        }
                    }
                }
            }

            //Bash at finish line in FBB
            if (_controllingAsClient &&
                    BodkinBoatsClient.RACE_STATE == 7 && BodkinBoatsClient.TRACK_NAME.equals("Flappy Bodkin Boat") && class_310.method_1551().field_1724 instanceof class_746 clientPlayer) {
                // Only in RACE_STATE 7 on the "Flappy Bodkin Boat" track. It reads the block that
                // BodkinBoats.getBlockPos gives for offset (2.0, 0.5, 0.0) from the boat.
                class_2680 blockState = boat.method_37908().method_8320(BodkinBoats.getBlockPos(boat, new class_243(2.0, 0.5, 0.0)));

                if(
                    blockState.method_27852(class_2246.field_10421) || // LIME_CONCRETE
                    blockState.method_27852(class_2246.field_10458) || // LIME_STAINED_GLASS
                    blockState.method_27852(class_2246.field_10367) || // LIME_STAINED_GLASS_PANE
                    blockState.method_27852(class_2246.field_10011) || // LIME_CARPET
                    blockState.method_27852(class_2246.field_10242) || // LIME_BED
                    blockState.method_27852(class_2246.field_10499) // LIME_WOOL
                ){
                    // Hitting any of the listed lime blocks sets the velocity to -10 on x, moves
                    // the boat 5 back on x, and sends a class_7472 carrying "reset" through
                    // clientPlayer.field_3944.
                    boat.method_18800(-10.0f, 0.0, 0.0);
                    boat.method_5814(
                            boat.method_23317() - 5.0, boat.method_23318(), boat.method_23321()
                    );
                    clientPlayer.field_3944.method_52787(new class_7472("reset"));
                }
            }

            class_1297 leashHolder = boat.method_60952();
            // The pull only applies beyond 3.0 from the holder, so a boat within that range drifts
            // freely.
            if(leashHolder != null && !leashHolder.method_31481()) {
                class_243 deltaToTarget = leashHolder.method_19538().method_1020(boat.method_19538());
                class_243 deltaToTargetNorm = deltaToTarget.method_1029();
                if (deltaToTarget.method_1033() > 3.0) {
                    class_243 rotVec = boat.method_5720();
                    double d = deltaToTarget.method_1026(rotVec);
                    class_243 cross = deltaToTarget.method_1036(rotVec);
                    double angleToTarget = Math.toDegrees(
                            Math.acos(
                                    d / deltaToTarget.method_1033() * rotVec.method_1033()
                            )
                    );

                    // Within 30 degrees the boat is pushed 0.1 along its facing, and past 120
                    // degrees it is pushed 0.1 backwards. In both cases the old velocity keeps
                    // 98%.
                    if (angleToTarget < 30.0) {
                        boat.method_18800(
                                boat.method_18798().field_1352 * 0.98f + rotVec.field_1352 * 0.1f,
                                boat.method_18798().field_1351 * 0.98f + rotVec.field_1351 * 0.1f,
                                boat.method_18798().field_1350 * 0.98f + rotVec.field_1350 * 0.1f
                        );
                    } else if (angleToTarget > 120.0) {
                        boat.method_18800(
                                boat.method_18798().field_1352 * 0.98f - rotVec.field_1352 * 0.1f,
                                boat.method_18798().field_1351 * 0.98f - rotVec.field_1351 * 0.1f,
                                boat.method_18798().field_1350 * 0.98f - rotVec.field_1350 * 0.1f
                        );
                    } else {
                        // Between those angles it is pulled 0.1 toward the holder. The yaw
                        // velocity keeps 97% and gains angle * 0.01, signed by cross.y, so 60
                        // degrees with cross.y above 0 adds 0.6.
                        boat.method_18800(
                                boat.method_18798().field_1352 * 0.98f + deltaToTargetNorm.field_1352 * 0.1f,
                                boat.method_18798().field_1351 * 0.98f + deltaToTargetNorm.field_1351 * 0.1f,
                                boat.method_18798().field_1350 * 0.98f + deltaToTargetNorm.field_1350 * 0.1f
                        );
                        boatVars.setYawVelocity(boatVars.getYawVelocity() * 0.97f + (float) angleToTarget * (cross.field_1351 < 0 ? -0.01f : 0.01f));
                    }
                }
            }

            if(_controllingAsClient){
                // BOAT_ON_GROUND is stored every tick so other client code can read it.
                BodkinBoatsClient.BOAT_ON_GROUND = boat.method_24828();
                //Track last on ice pos for BRS
                if(!BrsHandler.doingBrs() && BodkinBoatsClient.BOAT_ON_GROUND && BodkinBoats.getAboveIceBlocks(boat, 2)){
                    // Stores a point two velocities behind and 2 up, so velocity (0.5, 0, 0) gives
                    // x - 1.0 and y + 2. It is updated only outside BRS, on ground and over ice as
                    // tested by getAboveIceBlocks(boat, 2).
                    BodkinBoatsClient.LAST_ON_ICE_POS = boat.method_19538().method_1019(boat.method_18798().method_1021(-2.0)).method_1031(0, 2, 0);
                }

                //For high drop reptile item
                if(
                    ((class_1657) Objects.requireNonNull(boat.method_31483())).method_6059(class_1294.field_5908)
                ){
                    // With class_1294.field_5908 active, MusicSystem.set == 10 launches the boat
                    // at 3 up. Otherwise, while the y velocity is above -0.9, the horizontal
                    // velocity is reversed and y is forced to -1. BrsHandler.selfClear runs in
                    // both cases.
                    if(MusicSystem.set == 10){
                        boat.method_18800(0, 3, 0);
                    }else if(boat.method_18798().field_1351 > -0.9){
                        boat.method_18800(-boat.method_18798().field_1352, -1, -boat.method_18798().field_1350);
                    }

                    BrsHandler.selfClear();
                }

                //Hit by blow all effect
                if(BodkinBoatsClient.TO_SPIN_OUT){
                    // Horizontal speed drops to 40%, y gains 0.4, and the yaw velocity jumps 20 in
                    // a random direction. The flag is cleared right after, so one trigger spins
                    // the boat once.
                    boat.method_18800(boat.method_18798().field_1352 * 0.4f, boat.method_18798().field_1351 + 0.4f, boat.method_18798().field_1350 * 0.4f);
                    if(boat.method_37908().field_9229.method_43056()){
                        boatVars.setYawVelocity(boatVars.getYawVelocity() + 20.0f);
                    } else {
                        boatVars.setYawVelocity(boatVars.getYawVelocity() - 20.0f);
                    }
                    BodkinBoatsClient.TO_SPIN_OUT = false;
                }

                // Check if the player is within range of a checkpoint.
                ClientCheckpointTracker.doCheckpointChecking(boat);

                //Check if near power up collectable
                ClientPowerUpCollectableTracker.doCollectableChecking(boat);

                ClientEquippedPowerUpHandler.tick(boat);

                // The BRS state returned here is the value sent in the payload below, so it must
                // be computed before the send.
                float brsState = BrsHandler.tickForClientControlling(boat);

                // Send this boat's state to the server (if it can receive it)
                if(ClientPlayNetworking.canSend(BodkinBoatPayload.PACKET_ID)){
                    // Sends only when the server can receive BodkinBoatPayload, and includes the
                    // local horn key state.
                    ClientPlayNetworking.send(BodkinBoatPayload.getBbPacket(boat, boatVars, HornHandler.HORN_KEY_PRESSED, brsState));
                }
            }

            if(_controllingAsServer){
                // Sends to every player in method_3760().method_14571() that can receive the
                // payload, with horn false and BRS state 0.0.
                for (class_3222 player : Objects.requireNonNull(boat.method_5682()).method_3760().method_14571()) {//todo only broadcast near players
                    if (ServerPlayNetworking.canSend(player, BodkinBoatPayload.PACKET_ID)) {
                        ServerPlayNetworking.send(player, BodkinBoatPayload.getBbPacket(boat, boatVars, false, 0.0f));
                    }
                }
            }
        }

        // Because && binds before ||, this reads (method_8608 false and method_54294 > 0.0) or
        // method_54295 > 0. The second test therefore resets both values on either side.
        if(!boat.method_37908().method_8608() && boat.method_54294() > 0.0 || boat.method_54295() > 0){
            boat.method_54297(0.0f);
            boat.method_54299(0);
        }
    }

    /**
     * Returns true when it has set the pressing flags itself, and false when it left them
     * untouched. Where method_8608 is false it always clears them and returns true.
     */
    public static boolean setInputs(class_1690 boat, boolean pressingLeft, boolean pressingRight, boolean pressingForward, boolean pressingBack){
        boolean client = boat.method_37908().method_8608();

        // Boats with no HornHandler entry use a fresh HonkData, so only recorded honks can pass
        // the 750 limit.
        HonkData honkData = HornHandler.HORN_PER_BOAT_ID.getOrDefault(boat.method_5628(), new HonkData());

        // On the client, inputs are cleared unless RACE_STATE is -1, 0, 7, 8 or 10,
        // BrsHandler.canMove() is true, and honkBar is at most 750.
        if(!client || (BodkinBoatsClient.RACE_STATE != (byte) -1 && BodkinBoatsClient.RACE_STATE != (byte) 7 && BodkinBoatsClient.RACE_STATE != (byte) 0  && BodkinBoatsClient.RACE_STATE != (byte) 8 && BodkinBoatsClient.RACE_STATE != (byte) 10) || !BrsHandler.canMove() || honkData.honkBar > 750){
            ((BoatEntityAccess) boat).setPressingForward(false);
            ((BoatEntityAccess) boat).setPressingBack(false);
            ((BoatEntityAccess) boat).setPressingLeft(false);
            ((BoatEntityAccess) boat).setPressingRight(false);
            return true;
        }

        class_1297 controlling = boat.method_31483();

        boolean controllingThis = BodkinBoat.controllingAsClient(boat, controlling);

        if(controllingThis) {
            // Inversion swaps forward with back and left with right, and is checked before the
            // warp test, so it takes priority.
            if(((class_1657) boat.method_31483()).method_6059(BodkinBoats.INVERSION_EFFECT)){
                ((BoatEntityAccess) boat).setPressingForward(pressingBack);
                ((BoatEntityAccess) boat).setPressingBack(pressingForward);
                ((BoatEntityAccess) boat).setPressingLeft(pressingRight);
                ((BoatEntityAccess) boat).setPressingRight(pressingLeft);
                return true;
            }
            // Warp or loading screen effects block all input, since the warp code in onTick drives
            // the boat then.
            if(((class_1657) boat.method_31483()).method_6059(BodkinBoats.WARP_EFFECT) || ((class_1657) boat.method_31483()).method_6059(BodkinBoats.LOADING_SCREEN_EFFECT)){
                ((BoatEntityAccess) boat).setPressingForward(false);
                ((BoatEntityAccess) boat).setPressingBack(false);
                ((BoatEntityAccess) boat).setPressingLeft(false);
                ((BoatEntityAccess) boat).setPressingRight(false);
                return true;
            }
            // On "Flappy Bodkin Boat" in RACE_STATE 0, -1 or 7, only forward and back pass through
            // and steering is forced off.
            if((BodkinBoatsClient.RACE_STATE == (byte) 0 || BodkinBoatsClient.RACE_STATE == (byte) -1 || BodkinBoatsClient.RACE_STATE == 7) && BodkinBoatsClient.TRACK_NAME.equals("Flappy Bodkin Boat")){
                ((BoatEntityAccess) boat).setPressingForward(pressingForward);
                ((BoatEntityAccess) boat).setPressingBack(pressingBack);
                ((BoatEntityAccess) boat).setPressingLeft(false);
                ((BoatEntityAccess) boat).setPressingRight(false);
                return true;
            }
        }

        return false;
    }

    /**
     * The field_7729 variant always gives 0.99. Otherwise the value is the method_9499 of a moving
     * platform within 0.05, or empty when there is none.
     */
    public static Optional<Float> getNearbySlipperiness(class_1690 boatEntity) {
        if(boatEntity.method_47885().equals(class_1690.class_1692.field_7729)){
            return Optional.of(0.99f);
        }

        Optional<MovingPlatform> movingPlatform = BoatPhysics.getOnMovingPlatform(boatEntity, 0.05f);

        return movingPlatform.map(movingPlatform1 -> movingPlatform1.block.method_9499());
    }

    /**
     * Probes for a platform within 1.0, much wider than the 0.05 used for gravity and
     * slipperiness. The enter and leave flags are only worked out for the client-controlled boat,
     * since ON_PLATFORM_LAST_TICK is client state.
     */
    private static void moveOnPlatforms(class_1690 boatEntity, boolean _controllingAsClient) {
        Optional<MovingPlatform> movingPlatform = BoatPhysics.getOnMovingPlatform(boatEntity, 1.0f);

        boolean goneFromMovingPlatformToNot = false;
        boolean goneFromNotMovingPlatformTo = false;
        if (_controllingAsClient) {
            if (movingPlatform.isPresent() && BodkinBoatsClient.ON_PLATFORM_LAST_TICK == null) {
                goneFromNotMovingPlatformTo = true;
            }

            if (movingPlatform.isEmpty() && BodkinBoatsClient.ON_PLATFORM_LAST_TICK != null) {
                goneFromMovingPlatformToNot = true;
            }

            if (goneFromMovingPlatformToNot) {
                // Samples are taken at TICK_TIME_STAMP and at 50 either side of it. Despite its
                // name, lastPos is the +50 sample.
                Vec3dAndYaw currentPos = BodkinBoatsClient.ON_PLATFORM_LAST_TICK.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP);
                Vec3dAndYaw lastPos = BodkinBoatsClient.ON_PLATFORM_LAST_TICK.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP + 50);
                Vec3dAndYaw nextToCurrentPlatformPos = BodkinBoatsClient.ON_PLATFORM_LAST_TICK.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP - 50);

                class_243 velBefore = currentPos.vec3d().method_1020(nextToCurrentPlatformPos.vec3d());
                class_243 velAfter = lastPos.vec3d().method_1020(currentPos.vec3d());

                // On leaving, the platform's last motion (now minus -50) is taken off the boat's
                // velocity. A platform moving 0.1 per sample removes 0.1 here.
                boatEntity.method_18799(boatEntity.method_18798().method_1020(velBefore));
            }

            // Updated every client-controlled tick, so the enter and leave tests compare against
            // exactly the previous tick.
            BodkinBoatsClient.ON_PLATFORM_LAST_TICK = movingPlatform.orElse(null);
        }

        if (movingPlatform.isPresent()) {
            Vec3dAndYaw currentPos = movingPlatform.get().getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP);
            Vec3dAndYaw lastPos = movingPlatform.get().getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP + 50);
            Vec3dAndYaw nextToCurrentPlatformPos = movingPlatform.get().getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP - 50);

            class_243 velBefore = currentPos.vec3d().method_1020(nextToCurrentPlatformPos.vec3d());
            class_243 velAfter = lastPos.vec3d().method_1020(currentPos.vec3d());

            if (goneFromNotMovingPlatformTo) {
                velBefore = new class_243(0.0, 0.0, 0.0);
            }

            // Adds the change in platform motion, velAfter minus velBefore. On the entry tick
            // velBefore is zero, so a platform steady at 0.1 adds 0.1 once and then 0 on later
            // ticks.
            boatEntity.method_18799(boatEntity.method_18798().method_1019(velAfter.method_1020(velBefore)));

            // When the block's method_9499 is 0.0, the boat is rotated around the platform centre
            // and moved with it, so it rides the platform rigidly.
            if(movingPlatform.get().block.method_9499() == 0.0f) {
                // Yaw change stuff
                class_243 boatRelToPlatformAa = new class_243(
                        boatEntity.method_19538().field_1352 - currentPos.vec3d().field_1352,
                        0.0,
                        boatEntity.method_19538().field_1350 - currentPos.vec3d().field_1350
                );

                float deltaYaw = lastPos.yaw() - currentPos.yaw();
                double deltaYawRad = Math.toRadians(deltaYaw);
                double cosTheta = Math.cos(-deltaYawRad); // Negative for clockwise rotation
                double sinTheta = Math.sin(-deltaYawRad);

                double xRotated = boatRelToPlatformAa.field_1352 * cosTheta - boatRelToPlatformAa.field_1350 * sinTheta;
                // The horizontal offset is rotated by -deltaYaw. With deltaYaw 90, an offset of
                // (1, 0) gives cos 0 and sin -1, which becomes (0, -1).
                double zRotated = boatRelToPlatformAa.field_1352 * sinTheta + boatRelToPlatformAa.field_1350 * cosTheta;

                boatEntity.method_23327(
                        currentPos.vec3d().field_1352 + xRotated +
                                (lastPos.vec3d().field_1352 - currentPos.vec3d().field_1352),
                        boatEntity.method_23318() + (
                                lastPos.vec3d().field_1351 - currentPos.vec3d().field_1351
                        ),
                        currentPos.vec3d().field_1350 + zRotated +
                                (lastPos.vec3d().field_1350 - currentPos.vec3d().field_1350)
                );

                // Wrapping happens after the position step, which is unaffected because the trig
                // is periodic. A delta of 350 becomes -10 for the yaw change.
                while (deltaYaw > +180.0f) {
                    deltaYaw -= 360.0f;
                }

                while (deltaYaw < -180.0f) {
                    deltaYaw += 360.0f;
                }

                boatEntity.method_36456(boatEntity.method_36454() - deltaYaw);
            } else {
                // With a non-zero method_9499, only the platform's vertical motion is copied onto
                // the position; horizontal carry comes only through the velocity change above.
                boatEntity.method_23327(
                        boatEntity.method_23317(),
                        boatEntity.method_23318() + (
                        lastPos.vec3d().field_1351 - currentPos.vec3d().field_1351
                        ),
                        boatEntity.method_23321()
                );
            }

            class_243 currentBoatVel = boatEntity.method_18798();
            // Downward speed is dropped while on a platform, so the boat does not sink into it.
            if (currentBoatVel.field_1351 < 0) {
                boatEntity.method_18800(currentBoatVel.field_1352, 0, currentBoatVel.field_1350);
            }

            // The top is the centre y plus half of sizeY. With centre 10 and sizeY 1, the top is
            // 10.5: the boat counts as within below 10.43 and as above past 10.52.
            boolean withinPlatform = boatEntity.method_19538().field_1351 < currentPos.vec3d().field_1351 + movingPlatform.get().sizeY / 2.0 - 0.07f;
            boolean abovePlatform = boatEntity.method_19538().field_1351 > currentPos.vec3d().field_1351 + movingPlatform.get().sizeY / 2.0 + 0.02f;

            // Unless the boat is above the top, it is nudged up with class_1313.field_6309, by 0.1
            // when within the platform and by 0.001 in the narrow band near the top.
            if (!abovePlatform) {
                // Handle block collisions, just move up to avoid getting stuck
                boatEntity.method_5784(
                        class_1313.field_6309, new class_243(0.0, withinPlatform ? 0.1f : 0.001f, 0.0)
                );
            }

        }
    }
}
