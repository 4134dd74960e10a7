/*
 * Runs the per-tick behaviour of a custom boat and filters its key input. onTick first decides
 * which side steers the boat: the client, when the local client's own entity rides it, or the
 * server, when no class_1657 rides it. It then runs BoatPhysics, mob-driven or player-filtered
 * inputs, thrust, moving-platform carry and a ten-step split move, followed by track-, race-state-
 * and effect-specific effects, and finally sends a BodkinBoatPayload from whichever side is
 * steering. setInputs decides whether player key input reaches the pressing flags, and getGravity
 * and getNearbySlipperiness give optional overrides. Most shared state is static, in
 * BodkinBoatsClient, ClientCheckpointTracker, HornHandler and DONE_BOUNCE_FOR_THIS_TICK.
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
import net.minecraft.class_1613;
import net.minecraft.class_1634;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4050;
import net.minecraft.class_4051;
import net.minecraft.class_746;
import net.minecraft.class_7472;
import net.minecraft.class_9014;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.ai.BbPathfinding;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.UseEvToBucket;
import uk.co.pelnonia.bodkin_boats.entities.vex.VexCustomFieldsInterface;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.misc.Vec3dAndYaw;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;
import uk.co.pelnonia.bodkin_boats.music.MusicSystem;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayloadAndDif;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayload;
import uk.co.pelnonia.bodkin_boats.network.LostShieldPayload;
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

/**
 * Only static members; the boat and its BoatEntityAccess view are passed in on each call, so all
 * per-boat state lives on those objects or in other classes' statics.
 */
public class BodkinBoat {
    /**
     * onTick resets this to false on every call just before the ten sub-step moves, so each tick's
     * moves start with it cleared; nothing in this class sets it to true.
     */
    public static boolean DONE_BOUNCE_FOR_THIS_TICK = false;

    /**
     * True only on the client-side world (method_8608() true) when the passenger is a class_1657
     * whose entity id equals the local client's field_1724 id. The early return means
     * class_310.method_1551() is only reached once the world check has passed. A null passenger
     * fails the instanceof test, so an empty boat is never client-controlled.
     */
    static boolean controllingAsClient(class_1690 thisObject, class_1297 passenger){
        if (!thisObject.method_37908().method_8608()) {
            return false;
        }

        class_310 client = class_310.method_1551();

        // Compares entity ids from method_5628 rather than object references, so a separate
        // passenger instance with the same id still counts.
        return
                thisObject.method_37908().method_8608() &&
                        client.field_1724 != null &&
                        passenger instanceof class_1657 &&
                        passenger.method_5628() == client.field_1724.method_5628()
                ;
    }

    /**
     * True on the non-client side whenever method_5682() is non-null and the passenger is not a
     * class_1657; a null passenger also passes, so empty and mob-ridden boats are steered here.
     * This can never be true together with controllingAsClient, because the two require opposite
     * values of method_8608().
     */
    static boolean controllingAsServer(class_1690 thisObject){
        return !thisObject.method_37908().method_8608() &&
                thisObject.method_5682() != null &&
                !(thisObject.method_31483() instanceof class_1657);
    }

    /**
     * On the steering side, returns 0.0 only while a moving platform is found within 0.05 and
     * otherwise returns empty. On the side that is not steering, for example another player's boat
     * seen on this client or a player-ridden boat on the server, it always returns 0.0.
     */
    public static Optional<Double> getGravity(class_1690 thisObject){
        class_1297 passenger = thisObject.method_31483();

        if(
                controllingAsClient(thisObject, passenger) ||
                        controllingAsServer(thisObject)
        ) {
            // Uses a tighter 0.05 search than the 1.0 that moveOnPlatforms uses, so a boat can be
            // carried by a platform while its gravity override is still empty.
            if(BoatPhysics.getOnMovingPlatform(thisObject, 0.05F).isPresent()){
                return Optional.of(0.0);
            }

            return Optional.empty();
        }

        return Optional.of(0.0);
    }

    /**
     * Casts a ray from the centre of the boat's box to the centre of the holder's box, excluding
     * the boat itself, and reports line of sight only when the hit type is
     * class_239.class_240.field_1333. It is only consulted once the holder is more than 3 blocks
     * away.
     */
    private static boolean hasLeashLineOfSight(class_1690 boat, class_1297 leashHolder) {
        class_3965 hit = boat.method_37908().method_17742(
                new class_3959(
                        boat.method_5829().method_1005(),
                        leashHolder.method_5829().method_1005(),
                        class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348,
                        boat
                )
        );
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    /**
     * The order of steps matters. Control flags are computed after the server-side leash and
     * empty-boat handling. Physics and mob inputs come before invokeUpdateVelocity and thrust.
     * Platform carry then runs before the ten sub-moves. Effects that overwrite velocity come
     * after the move, so they take effect on the next tick's move. The payloads are sent last, so
     * they carry this tick's final state.
     */
    public static void onTick(class_1690 thisObject, BoatEntityAccess boatEntityAccess){
        // Sets field_5985 on both the boat and its passenger on every tick, with the null check
        // covering empty boats.
        thisObject.field_5985 = true;

        class_1297 passenger = thisObject.method_31483();
        if(passenger != null){
            passenger.field_5985 = true;
        }

        // Fires only on the tick where field_6012 is exactly 10, and only for variant field_7725,
        // so a given boat gets this method_60490 call once unless field_6012 is reset.
        if(
                thisObject.method_47885() == class_1690.class_1692.field_7725
                &&
                thisObject.field_6012 == 10
        ){
            thisObject.method_60490(thisObject.method_18377(class_4050.field_18076));
        }

        // The current location is copied to lastLocation before invokeCheckLocation recomputes it,
        // so lastLocation always holds the previous tick's value.
        boatEntityAccess.setLastLocation(boatEntityAccess.getLocation());
        boatEntityAccess.setLocation(boatEntityAccess.invokeCheckLocation());

        // Server-only block: releasing leashes and handling boats with no passenger.
        if (!thisObject.method_37908().method_8608()) {
            class_1297 leashHolder = thisObject.method_60952();
            if(leashHolder != null){
                class_243 deltaToTarget = leashHolder.method_19538().method_1020(thisObject.method_19538());
                class_243 rotVec = thisObject.method_5720();

                double dotProduct = deltaToTarget.method_1026(rotVec);
                double angleToLeadHolder = (Math.toDegrees(Math.acos(dotProduct / deltaToTarget.method_1033() * rotVec.method_1033())));

                // The leash is released by method_5932(true, false) when any one rule holds. The
                // rules are: the holder fails method_5805 or passes method_31481; it is more than
                // 75 away; it is more than 10 away while the boat moves slower than 0.1 with
                // field_5976 set; it is more than 3 away with no line of sight; a class_3222
                // passenger is honking; or the holder has GHOST_EFFECT. For example, a holder 5
                // blocks away behind a wall releases the leash, while one 2.5 blocks away behind
                // the same wall does not, because the raycast only applies beyond 3.
                if(
                        !leashHolder.method_5805() ||
                                leashHolder.method_31481() ||

                                leashHolder.method_5739(thisObject) > 75.0F ||

                        // Stuck against a block
                        (
                            leashHolder.method_5739(thisObject) > 10.0F &&
                            thisObject.method_18798().method_1033() < 0.1F &&
                            thisObject.field_5976
                        ) ||

                        // Block in way
                        (
                            leashHolder.method_5739(thisObject) > 3.0F &&
                            !hasLeashLineOfSight(thisObject, leashHolder)
                        ) ||

                        // Horn
                        (
                                passenger instanceof class_3222 serverPlayerEntity &&
                                HornHandler.getHonk(serverPlayerEntity)
                        ) ||

                        // Ghost
                        (
                                leashHolder instanceof class_1309 livingEntity &&
                                livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)
                        )
                ){
                    thisObject.method_5932(true, false);
                }

                // The cast to class_3218 relies on being inside the method_8608() == false branch.
                // The state is looked up by MOD_ID on each tick that a leashed boat is processed.
                StateSaverAndLoader state = (StateSaverAndLoader) ((class_3218)thisObject.method_37908()).method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                // On the "Manic Mine" track, a leashed boat strictly inside x -293..-286 and z
                // 336..342 always loses its leash, whatever the holder is doing.
                if(
                        state.trackName.equals("Manic Mine") &&
                        thisObject.method_19538().field_1352 > -293 &&
                        thisObject.method_19538().field_1352 < -286 &&
                        thisObject.method_19538().field_1350 > 336 &&
                        thisObject.method_19538().field_1350 < 342 &&
                        thisObject.method_60952() != null
                ){
                    thisObject.method_5932(true, false);
                }
            }

            // Runs when method_5782() is false. Within 3 of the world's method_43126 position on
            // both x and z and below y 1000, the boat rises 0.1 per tick; for example, a boat 2
            // blocks from that point at y 64 climbs until it reaches 1000. Anywhere else,
            // method_5768() is called unless RACE_STATE is 5 or 6.
            if(
                    !thisObject.method_5782()
            ) {
                if(
                        Math.abs(thisObject.method_19538().field_1352 - thisObject.method_37908().method_43126().method_10263()) < 3 &&
                        Math.abs(thisObject.method_19538().field_1350 - thisObject.method_37908().method_43126().method_10260()) < 3 &&
                        thisObject.method_19538().field_1351 < 1000
                ){
                    thisObject.method_5762(0.0, 0.1F, 0.0);
                }
                else if(
                        !(
                        BodkinBoats.RACE_STATE == 5 ||
                                BodkinBoats.RACE_STATE == 6
                )
                ){
                    thisObject.method_5768();
                }
            }
        }

        // Computed once here, after the server block above, and reused by every later branch so
        // that the whole tick agrees on who is steering.
        boolean controllingAsClient = controllingAsClient(thisObject, passenger);
        boolean controllingAsServer = controllingAsServer(thisObject);
        boolean controlling = controllingAsClient || controllingAsServer;

        {
            // Physics runs before any input is turned into thrust this tick, so it sees the
            // velocity as left by the previous tick.
            BoatPhysics.doBoatPhysics(thisObject, passenger, 1, 1);
        }

        // Villager passenger on the server: forward is pressed or not at random each tick from the
        // villager's method_59922 boolean, and right stays pressed while the absolute yaw velocity
        // is below 100, so the boat keeps turning right until its yaw velocity reaches 100 in
        // magnitude.
        if(controllingAsServer && passenger instanceof class_1646 villagerEntity){
            ((BoatEntityAccess) thisObject).setPressingForward(villagerEntity.method_59922().method_43056());
            ((BoatEntityAccess) thisObject).setPressingBack(false);
            ((BoatEntityAccess) thisObject).setPressingLeft(false);
            ((BoatEntityAccess) thisObject).setPressingRight(
                    Math.abs(((BoatEntityAccess) thisObject).getYawVelocity()) < 100
            );
        }
        else if(controllingAsServer && passenger instanceof class_1613 skeletonEntity){
            // Skeleton passenger: uses its current method_5968 target, or else the nearest result
            // from method_18460 within 200. UseEvToBucket.getAction returns four booleans in the
            // order forward, back, left, right. With no target at all, every flag is cleared so
            // the boat coasts.
            class_1309 target = skeletonEntity.method_5968();
            if(target == null){
                target = skeletonEntity.method_37908().method_18460(skeletonEntity, 200);
            }
            if(target != null){
                boolean[] action = UseEvToBucket.getAction(thisObject, target.method_19538());
                ((BoatEntityAccess) thisObject).setPressingForward(action[0]);
                ((BoatEntityAccess) thisObject).setPressingBack(action[1]);
                ((BoatEntityAccess) thisObject).setPressingLeft(action[2]);
                ((BoatEntityAccess) thisObject).setPressingRight(action[3]);
            }
            else{
                ((BoatEntityAccess) thisObject).setPressingForward(false);
                ((BoatEntityAccess) thisObject).setPressingBack(false);
                ((BoatEntityAccess) thisObject).setPressingLeft(false);
                ((BoatEntityAccess) thisObject).setPressingRight(false);
            }
        }
        else if(controllingAsServer && passenger instanceof class_1642 zombieEntity){
            // Zombie passenger: same target fallback as the skeleton but with a 9999 radius, then
            // steers along a BbPathfinding route to the target's block position instead of
            // straight at it.
            class_1309 target = zombieEntity.method_5968();

            if(target == null){
                target = zombieEntity.method_37908().method_18460(zombieEntity, 9999);
            }

            if(target != null){
                List<class_2338> path = BbPathfinding.getPathTo(thisObject, target.method_24515());

                if(path != null){
                    // Aims at the centre (method_46558) of the first waypoint on the path.
                    class_243 deltaToTarget = path.get(0).method_46558().method_1020(thisObject.method_19538());

                    // Drops every waypoint closer than 1.5 and falls back to the target's exact
                    // position once the path is used up. For example, with waypoints A at 1.0 and
                    // B at 4.0, A is removed, the delta becomes B's 4.0, the loop ends, and
                    // forward is pressed because 4.0 is more than 3.0.
                    while(deltaToTarget.method_1033() < 1.5){
                        if(!path.isEmpty()) {
                            path.remove(0);
                        }
                        if(path.isEmpty()){
                            deltaToTarget = target.method_19538().method_1020(thisObject.method_19538());
                            break;
                        }

                        deltaToTarget = path.get(0).method_46558().method_1020(thisObject.method_19538());
                    }
                    class_243 rotVec = thisObject.method_5720();

                    double dotProduct = deltaToTarget.method_1026(rotVec);
                    // The sign of the cross product's y picks the turn: below zero presses left,
                    // above zero presses right. Within 10 degrees neither is pressed, and forward
                    // is only pressed while the aim point is more than 3 away.
                    class_243 crossProduct = deltaToTarget.method_1036(rotVec);
                    double angleToLeadHolder = (Math.toDegrees(Math.acos(dotProduct / deltaToTarget.method_1033() * rotVec.method_1033())));

                    ((BoatEntityAccess) thisObject).setPressingForward(deltaToTarget.method_1033() > 3.0);
                    ((BoatEntityAccess) thisObject).setPressingBack(false);
                    ((BoatEntityAccess) thisObject).setPressingLeft(
                            angleToLeadHolder > 10 &&
                                    crossProduct.field_1351 < 0
                    );
                    ((BoatEntityAccess) thisObject).setPressingRight(
                            angleToLeadHolder > 10 &&
                                    crossProduct.field_1351 > 0
                    );
                }
                else{
                    ((BoatEntityAccess) thisObject).setPressingForward(false);
                    ((BoatEntityAccess) thisObject).setPressingBack(false);
                    ((BoatEntityAccess) thisObject).setPressingLeft(false);
                    ((BoatEntityAccess) thisObject).setPressingRight(false);
                }
            }
            else{
                ((BoatEntityAccess) thisObject).setPressingForward(false);
                ((BoatEntityAccess) thisObject).setPressingBack(false);
                ((BoatEntityAccess) thisObject).setPressingLeft(false);
                ((BoatEntityAccess) thisObject).setPressingRight(false);
            }
        }

        // invokeUpdateVelocity runs after the mob inputs are set and before the thrust below adds
        // to the velocity.
        boatEntityAccess.invokeUpdateVelocity();

        {
            // Each pressed side changes yaw velocity by 1. Pressing exactly one of left or right
            // with neither forward nor back adds 0.005 of creeping power. Forward adds 0.04,
            // scaled by ACACIA_BOAT_SPEED_SCALE for variant field_7725, and back subtracts 0.005.
            // For example, forward plus back on another variant gives 0.035, and left alone gives
            // 0.005 with yaw velocity reduced by 1.
            float forwardPower = 0f;

            if (boatEntityAccess.getPressingLeft()) {
                boatEntityAccess.setYawVelocity(boatEntityAccess.getYawVelocity() - 1.0F);
            }

            if (boatEntityAccess.getPressingRight()) {
                boatEntityAccess.setYawVelocity(boatEntityAccess.getYawVelocity() + 1.0F);
            }

            if ((boatEntityAccess.getPressingRight() != boatEntityAccess.getPressingLeft() && !boatEntityAccess.getPressingForward()) && !boatEntityAccess.getPressingBack()) {
                forwardPower += 0.005F;
            }

            // Yaw is advanced before the push is built, so the thrust points along this tick's new
            // heading rather than the old one.
            thisObject.method_36456(thisObject.method_36454() + boatEntityAccess.getYawVelocity());

            if (boatEntityAccess.getPressingForward()) {
                if (thisObject.method_47885().equals(class_1690.class_1692.field_7725)) {
                    forwardPower += 0.04F * BodkinBoats.ACACIA_BOAT_SPEED_SCALE;
                } else {
                    forwardPower += 0.04F;
                }
            }

            if (boatEntityAccess.getPressingBack()) {
                forwardPower -= 0.005F;
            }

            // The push is added to the existing velocity along the heading from the sine of the
            // negated yaw and the cosine of the yaw; y is left untouched.
            thisObject.method_18799(thisObject.method_18798().method_1031(
                    (double) (class_3532.method_15374(-thisObject.method_36454() * 0.017453292F) * forwardPower),
                    (double) 0.0F,
                    (double) (class_3532.method_15362(thisObject.method_36454() * 0.017453292F) * forwardPower)
            ));
        }

        // Platform carry runs after thrust and before the split move, so platform velocity changes
        // are part of this tick's movement.
        moveOnPlatforms(thisObject, controllingAsClient);

        DONE_BOUNCE_FOR_THIS_TICK = false;

        // The velocity is split into ten equal method_5784 moves, so collisions are resolved in
        // short steps. For example, velocity (1.0, 0, 0.5) becomes ten moves of (0.1, 0, 0.05).
        // The step is fixed before the loop, so a velocity change made during one sub-move does
        // not alter the remaining steps.
        int collisionResolution = 10;
        class_243 subMoveVel = thisObject.method_18798().method_1021(1d / collisionResolution);
        for(int i = 0; i < collisionResolution; i++){
            thisObject.method_5784(class_1313.field_6305, subMoveVel);
        }

        // Server side, with a class_1657 passenger under VEXING_EFFECT: reuses the nearest
        // class_1634 found by method_21726 within the passenger's box grown by 36, and only
        // creates a new one when none is found. This keeps the count at one nearby per player as
        // long as the search finds it.
        if(
                !thisObject.method_37908().method_8608() &&
                thisObject.method_31483() != null &&
                thisObject.method_31483() instanceof class_1657 playerEntity &&
                ((class_1657)thisObject.method_31483()).method_6059(BodkinBoats.VEXING_EFFECT)
        ) {
            class_3218 serverWorld = (class_3218) thisObject.method_37908();
            class_1634 vexEntity = serverWorld.method_21726(
                    class_1634.class,
                    class_4051.field_18092,
                    playerEntity,
                    playerEntity.method_23317(), playerEntity.method_23318(), playerEntity.method_23321(),
                    playerEntity.method_5829().method_1014(36)
            );

            if(vexEntity == null) {
                // The new entity is placed from cos and sin of yaw + 90, scaled by -0.6, and
                // raised 0.2. For example, at yaw 0 the offset is (0, 0.2, -0.6), and it takes the
                // boat's yaw.
                vexEntity = class_1299.field_6059.method_5883(thisObject.method_37908());

                if(vexEntity != null) {
                    vexEntity.method_60949(
                            thisObject
                                    .method_19538()
                                    .method_1031(
                                            Math.cos((thisObject.method_36454() + 90) * Math.PI / 180.0) * -0.6f,
                                            0.2f,
                                            Math.sin((thisObject.method_36454() + 90) * Math.PI / 180.0) * -0.6f
                                    ),
                            thisObject.method_36454(), 0.0f
                    );

                    // Initialised with the local difficulty at the boat's block and spawn reason
                    // field_16471; the last argument is null.
                    vexEntity.method_5943(
                            serverWorld,
                            serverWorld.method_8404(thisObject.method_24515()),
                            class_3730.field_16471,
                            null
                    );

                    // Given method_7181(9999), plus an effect of type field_5907 with duration
                    // 100000, amplifier 255 and flags true, false.
                    vexEntity.method_7181(9999);

                    vexEntity.method_6092(new class_1293(class_1294.field_5907, 100000, 255, true, false));

                    vexEntity.method_5971();
                    vexEntity.method_5665(class_2561.method_30163(""));
                    vexEntity.method_5880(false);

                    ((VexCustomFieldsInterface)vexEntity).bodkinBoats$setPlayerOwner(playerEntity.method_5667());

                    // The owner UUID is written through VexCustomFieldsInterface before
                    // method_8649 adds the entity to the world, so it is already set when the
                    // entity first exists in the world.
                    thisObject.method_37908().method_8649(vexEntity);
                }
            }
        }

        // Only the steering side runs these effects, so each boat gets them once per tick on
        // exactly one side.
        if(controlling){

            // A nonzero result replaces only the y velocity. A value of 1 gives 0.2 plus 0.05 of
            // the horizontal speed, so horizontal velocity (0.6, 0.8) gives 0.2 + 0.05 × 1.0 =
            // 0.25. Any other nonzero value gives a flat 1.0, and only a value of 2 on the client
            // flags the launch sound.
            int launchPadOver = BodkinBoats.getAboveLaunchPadBlock(thisObject);
            if(launchPadOver != 0){
                float launchAmt = launchPadOver == 1 ? 0.2f : 1.0f;
                if(launchPadOver == 1){
                    launchAmt += (float)Math.sqrt(Math.pow(thisObject.method_18798().field_1352, 2) + Math.pow(thisObject.method_18798().field_1350, 2)) * 0.05f;
                }
                thisObject.method_18800(
                        thisObject.method_18798().field_1352,
                        launchAmt,
                        thisObject.method_18798().field_1350
                );

                if(controllingAsClient && launchPadOver == 2){
                    BodkinBoatsClient.TO_PLAY_LAUNCH_PAD_SOUND = true;
                }
            }

            // "Manic Mine" zone strictly inside x -293..-286 and z 336..339: the velocity is
            // replaced with (0, 2.6, -2.0). The y velocity guard skips this while y velocity is
            // 2.0 or more, as it is on the tick right after this launch sets it to 2.6.
            if(
                    controllingAsClient &&
                    BodkinBoatsClient.TRACK_NAME.equals("Manic Mine") &&
                    thisObject.method_18798().field_1351 < 2.0 &&
                    thisObject.method_19538().field_1352 > -293 &&
                    thisObject.method_19538().field_1352 < -286 &&
                    thisObject.method_19538().field_1350 > 336 &&
                    thisObject.method_19538().field_1350 < 339
            ){
                BodkinBoatsClient.playSpinOutSound();
                thisObject.method_18800(
                        0.0,
                        2.6f,
                        -2.0
                );
            }

            // While airborne (method_24828() false) in the wider z range 250..339, yaw is wrapped
            // into 0..360 and yaw velocity becomes (180 - yaw) × 0.02, pulling the heading toward
            // 180. For example, yaw 450 wraps to 90 and gives 1.8, and yaw -30 wraps to 330 and
            // gives -3.0.
            if(
                    controllingAsClient &&
                    BodkinBoatsClient.TRACK_NAME.equals("Manic Mine") &&
                    !thisObject.method_24828() &&
                    thisObject.method_19538().field_1352 > -293 &&
                    thisObject.method_19538().field_1352 < -286 &&
                    thisObject.method_19538().field_1350 > 250 &&
                    thisObject.method_19538().field_1350 < 339
            ){
                float currentYaw = thisObject.method_36454();
                while (currentYaw > 360) currentYaw -= 360;
                while (currentYaw < 0) currentYaw += 360;

                boatEntityAccess.setYawVelocity((180 - currentYaw) * 0.02f);
            }

            // When the boat is on the ground in the same box, the respawn point is pinned to a
            // fixed position; the generic ice save further down also runs this tick and can
            // overwrite it.
            if(
                    controllingAsClient &&
                    BodkinBoatsClient.TRACK_NAME.equals("Manic Mine") &&
                    thisObject.method_24828() &&
                    thisObject.method_19538().field_1352 > -293 &&
                    thisObject.method_19538().field_1352 < -286 &&
                    thisObject.method_19538().field_1350 > 250 &&
                    thisObject.method_19538().field_1350 < 339
            ){
                BodkinBoatsClient.LAST_ON_ICE_POS = new class_243(-289, 114, 227);
            }

            if(
                    controllingAsClient &&
                    BodkinBoatsClient.RACE_STATE == 9
            ){
                // The target point is (0.5, 0.5). The current yaw is shifted by whole turns to
                // within 180 of the target yaw.
                double deltaX = 0.5 - thisObject.method_19538().field_1352;
                double deltaZ = 0.5 - thisObject.method_19538().field_1350;

                // method_15349 takes (deltaZ, deltaX); the result is turned into degrees, shifted
                // by -90 and wrapped with method_15393, so the target yaw is in the same yaw space
                // as method_36454.
                float targetYaw = (float) (class_3532.method_15349(deltaZ, deltaX) * 180.0 / (float) Math.PI);
                targetYaw = class_3532.method_15393(targetYaw - 90);

                float currentYaw = thisObject.method_36454();

                while (targetYaw - currentYaw > 180) currentYaw += 360;
                while (targetYaw - currentYaw < -180) currentYaw -= 360;

                // Steps by 5 degrees when more than 6 degrees off, by 1 degree when more than 1.5
                // off, and otherwise leaves yaw alone. For example, with target 90, yaw 100
                // becomes 95, yaw 92 becomes 91, and yaw 91 stays.
                if(currentYaw > targetYaw + 6){
                    thisObject.method_36456(currentYaw - 5);
                }
                else if(currentYaw < targetYaw - 6){
                    thisObject.method_36456(currentYaw + 5);
                }
                else if(currentYaw > targetYaw + 1.5){
                    thisObject.method_36456(currentYaw - 1);
                }
                else if(currentYaw < targetYaw - 1.5){
                    thisObject.method_36456(currentYaw + 1);
                }
            }

            if(
                    controllingAsClient &&
                    BodkinBoatsClient.RACE_STATE == 10
            ){
                // The cooldown drops by one on each onTick call in this race state and stops at
                // zero; it gates the crash handling below.
                if(BodkinBoatsClient.SLITHER_DEATH_COOLDOWN > 0){
                    BodkinBoatsClient.SLITHER_DEATH_COOLDOWN--;
                }

                BodkinBoatsClient.updateSlitherPositions(
                        thisObject.method_37908().method_8428(),
                        thisObject,
                        thisObject.method_19538()
                );

                if(thisObject.method_31483() instanceof class_1657 playerEntity) {
                    // With the horn key held, a "score" objective value above 100 pushes the boat
                    // 0.05 along yaw + 90. A missing objective or entry counts as 0, so no push
                    // happens.
                    if(HornHandler.HORN_KEY_PRESSED){
                        class_266 objective = thisObject.method_37908().method_8428().method_1170("score");

                        class_9014 playerScore = objective == null ? null : thisObject.method_37908().method_8428().method_1180(playerEntity, objective);

                        int score = playerScore == null ? 0 : playerScore.method_55409();
                        if(score > 100){
                            double yaw = Math.toRadians(thisObject.method_36454() + 90);
                            thisObject.method_5762(
                                    Math.cos(yaw)*0.05f,
                                    0.0,
                                    Math.sin(yaw)*0.05f
                            );
                        }
                    }

                    // Hit testing samples the current position and three points back along this
                    // tick's velocity, at 0.25, 0.5 and 0.75 of it, so fast boats cannot skip over
                    // a trail point. For example, at (10, 0, 0) with velocity (2, 0, 0) the
                    // samples are at x 10, 9.5, 9 and 8.5.
                    float selfGhostAmt = BodkinBoatsClient.getGhostAmount(playerEntity);
                    class_243 pastPos1 = thisObject.method_19538().method_1020(thisObject.method_18798().method_1021(0.25));
                    class_243 pastPos2 = thisObject.method_19538().method_1020(thisObject.method_18798().method_1021(0.5));
                    class_243 pastPos3 = thisObject.method_19538().method_1020(thisObject.method_18798().method_1021(0.75));

                    // Collision is only checked while this player's ghost amount is exactly 0. The
                    // boat's own trail, ids that no longer resolve to an entity, and trails whose
                    // method_5642 rider is a class_1657 with a nonzero ghost amount are all
                    // skipped.
                    if(selfGhostAmt == 0) {
                        for (
                                Map.Entry<Integer, Queue<class_243>> trail :
                                BodkinBoatsClient.SLITHER_PAST_POSITIONS.entrySet()
                        ) {
                            if (trail.getKey() == thisObject.method_5628()) {
                                continue;
                            }

                            if(
                                    !(thisObject.method_37908().method_8469(trail.getKey()) instanceof class_1297 entity)
                            ){
                                continue;
                            }

                            float ghostAmt = 0f;
                            if(entity.method_5642() instanceof class_1657 playerEntity2){
                                ghostAmt = BodkinBoatsClient.getGhostAmount(playerEntity2);
                            }

                            if(ghostAmt != 0){
                                continue;
                            }

                            // Iterates a snapshot list, so later changes to the shared queue do
                            // not affect this scan.
                            List<class_243> pointList = new ArrayList<>(trail.getValue());
                            for (class_243 point : pointList) {
                                if (
                                        thisObject.method_19538().method_1022(point) < 0.8f ||
                                                pastPos1.method_1022(point) < 0.8f ||
                                                pastPos2.method_1022(point) < 0.8f ||
                                                pastPos3.method_1022(point) < 0.8f
                                ) {
                                    // The name falls back to "Unknown" when the other trail's
                                    // method_5642 rider is not a class_1657.
                                    String ranInTo = "Unknown";
                                    if(entity.method_5642() instanceof class_1657 playerEntity2){
                                        ranInTo = playerEntity2.method_5477().method_10858(32);
                                    }

                                    // Within the 100-tick cooldown a hit is ignored. Otherwise the
                                    // crash is reported, and an experience payload of 40 is sent,
                                    // 0.5 above each 12th point of this boat's own trail starting
                                    // at index 0, so a 30-point trail sends three (0, 12, 24). The
                                    // boat is then moved to a random STARTING_GRID_POSITIONS
                                    // block, centred by +0.5 on each axis.
                                    if (BodkinBoatsClient.SLITHER_DEATH_COOLDOWN <= 0) {
                                        ClientPlayNetworking.send(new RanIntoSnakePayload(ranInTo));
                                        BodkinBoatsClient.SLITHER_DEATH_COOLDOWN = 100;

                                        Queue<class_243> myTrail = BodkinBoatsClient.SLITHER_PAST_POSITIONS.get(thisObject.method_5628());
                                        if(myTrail != null){
                                            int i = 0;
                                            for(class_243 myPoint : myTrail){
                                                if(i % 12 == 0){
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

                                        class_2338 respawnPos = BodkinBoatsClient.STARTING_GRID_POSITIONS.get(
                                                thisObject.method_59922().method_43048(BodkinBoatsClient.STARTING_GRID_POSITIONS.size())
                                        );

                                        thisObject.method_23327(
                                                respawnPos.method_10263() + 0.5f,
                                                respawnPos.method_10264() + 0.5f,
                                                respawnPos.method_10260() + 0.5f
                                        );
                                    }

                                    // Stops scanning this trail after its first hit; other trails
                                    // are still checked, but the cooldown blocks repeat reports.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if(
                    controllingAsClient &&
                    thisObject.method_31483() != null &&
                    thisObject.method_31483() instanceof class_1657 &&
                    ((class_1657)thisObject.method_31483()).method_6059(BodkinBoats.WARP_EFFECT) &&
                    class_310.method_1551().field_1724 != null
            ){
                // When no target is stored, the player ahead from getPlayerAhead(true) is chosen
                // and remembered by UUID. When one is stored and the method_1562 handler returns
                // null for that UUID, the stored id is cleared, but its data is still used for the
                // rest of this tick and a new target is picked on the next tick.
                Optional<LatestCheckpointForPlayer> playerToWarpTo;

                if(BodkinBoatsClient.PLAYER_TO_WARP_TO == null){
                    playerToWarpTo = BbRacingScoreboard.getPlayerAhead(true);
                    playerToWarpTo.ifPresent(latestCheckpointForPlayer -> BodkinBoatsClient.PLAYER_TO_WARP_TO = latestCheckpointForPlayer.uuid);
                }
                else{
                    playerToWarpTo = BbRacingScoreboard.getLatestCheckpointForPlayer(BodkinBoatsClient.PLAYER_TO_WARP_TO);

                    if(playerToWarpTo.isPresent() && class_310.method_1551().method_1562() != null){
                        if(class_310.method_1551().method_1562().method_2871(playerToWarpTo.get().uuid) == null){
                            BodkinBoatsClient.PLAYER_TO_WARP_TO = null;
                        }
                    }
                }

                if(playerToWarpTo.isPresent()) {
                    // While the target is strictly ahead by lap, or by checkpoint within the same
                    // lap, the boat advances one checkpoint per tick and reports each one. Passing
                    // the end of CHECKPOINTS wraps to index 1, not 0, and adds a lap; for example,
                    // with 5 checkpoints, index 4 becomes 5, which wraps to 1 on the next lap. The
                    // lap message is only shown while the lap is at most MAX_LAPS.
                    if (
                            playerToWarpTo.get().lap > ClientCheckpointTracker.lap ||
                                    (
                                            playerToWarpTo.get().lap == ClientCheckpointTracker.lap &&
                                                    playerToWarpTo.get().checkpoint > ClientCheckpointTracker.lastCheckpointIndex
                                    )
                    ) {
                        ClientCheckpointTracker.lastCheckpointIndex++;
                        if (ClientCheckpointTracker.lastCheckpointIndex >= ClientCheckpointTracker.CHECKPOINTS.size()) {
                            ClientCheckpointTracker.lastCheckpointIndex = 1;
                            ClientCheckpointTracker.lap++;

                            if (ClientCheckpointTracker.lap <= BodkinBoatsClient.MAX_LAPS) {
                                class_310.method_1551().field_1724.method_43496(class_2561.method_30163(
                                        "Lap: " + ClientCheckpointTracker.lap + " / " + BodkinBoatsClient.MAX_LAPS
                                ));
                            }
                        }

                        ClientPlayNetworking.send(new CheckpointReachedPayload(ClientCheckpointTracker.lap, ClientCheckpointTracker.lastCheckpointIndex, NtpTimeSync.getTrueTime()));
                    }

                    // Once level with the target, the boat copies the yaw from the target's latest
                    // payload, zeroes its yaw velocity and takes 0.7 of the target's velocity. It
                    // aims 3 above the target, or, if the target moves faster than 0.0001, 2 back
                    // along the x/z of its normalised velocity and 1.5 up.
                    if (
                            playerToWarpTo.get().lap == ClientCheckpointTracker.lap &&
                                    playerToWarpTo.get().checkpoint == ClientCheckpointTracker.lastCheckpointIndex
                    ) {
                        Integer boatAheadId = BodkinBoatsClient.BOATS_RIDING.get(playerToWarpTo.get().uuid);
                        if (boatAheadId != null) {
                            BodkinBoatPayloadAndDif boatAheadPayloadAndDif = BodkinBoatsClient.LATEST_BODKIN_BOAT_PAYLOAD.get(boatAheadId);
                            if (boatAheadPayloadAndDif != null) {
                                thisObject.method_36456(boatAheadPayloadAndDif.bodkinBoatPayload().yawAndYawVel().x);
                                boatEntityAccess.setYawVelocity(0.f);
                                thisObject.method_18800(
                                        boatAheadPayloadAndDif.bodkinBoatPayload().velocity().x() * 0.7f,
                                        boatAheadPayloadAndDif.bodkinBoatPayload().velocity().y() * 0.7f,
                                        boatAheadPayloadAndDif.bodkinBoatPayload().velocity().z() * 0.7f
                                );

                                class_243 targetPos = new class_243(
                                        boatAheadPayloadAndDif.bodkinBoatPayload().pos().x,
                                        boatAheadPayloadAndDif.bodkinBoatPayload().pos().y + 3,
                                        boatAheadPayloadAndDif.bodkinBoatPayload().pos().z
                                );

                                if (boatAheadPayloadAndDif.bodkinBoatPayload().velocity().length() > 0.0001f) {
                                    Vector3f normalizedVel = new Vector3f(0, 0, 0);
                                    boatAheadPayloadAndDif.bodkinBoatPayload().velocity().normalize(normalizedVel);

                                    targetPos = new class_243(
                                            boatAheadPayloadAndDif.bodkinBoatPayload().pos().x + normalizedVel.x * -2.0f,
                                            boatAheadPayloadAndDif.bodkinBoatPayload().pos().y + 1.5f,
                                            boatAheadPayloadAndDif.bodkinBoatPayload().pos().z + normalizedVel.z * -2.0f
                                    );
                                }

                                // method_6112 must return a value here because the branch already
                                // required WARP_EFFECT. Once method_5584() is below 20, the x/z
                                // catch-up rate rises from 0.07 to 0.5 of the gap per tick; for
                                // example, a 10-block gap closes by 0.7, and later by 5. The y
                                // position is set straight to the aim point.
                                boolean nearlyOver = Objects.requireNonNull(((class_1657) thisObject.method_31483()).method_6112(BodkinBoats.WARP_EFFECT)).method_5584() < 20;

                                float mul = nearlyOver ? 0.5f : 0.07f;

                                thisObject.method_23327(
                                        thisObject.method_23317() + (targetPos.method_10216() - thisObject.method_19538().field_1352) * mul,
                                        targetPos.method_10214(),
                                        thisObject.method_23321() + (targetPos.method_10215() - thisObject.method_19538().field_1350) * mul
                                );
                            }
                        }
                    }
                }
            }

            // On "Flappy Bodkin Boat" in race state 7, the block 2.0 ahead and 0.5 up (as resolved
            // by getBlockPos) is tested against six block types. A match sets velocity to -10 on
            // x, moves the boat 5 back on x, and sends a class_7472 built from "reset" through the
            // player's field_3944.
            if(
                    controllingAsClient &&
                    BodkinBoatsClient.RACE_STATE == 7 &&
                    BodkinBoatsClient.TRACK_NAME.equals("Flappy Bodkin Boat") &&
                    class_310.method_1551().field_1724 instanceof class_746 clientPlayer
            ){
                class_2680 blockState = thisObject.method_37908().method_8320(BodkinBoats.getBlockPos(thisObject, new class_243(2.0, 0.5, 0.0)));

                if(
                        blockState.method_27852(class_2246.field_10421) ||
                                blockState.method_27852(class_2246.field_10458) ||
                                blockState.method_27852(class_2246.field_10367) ||
                                blockState.method_27852(class_2246.field_10011) ||
                                blockState.method_27852(class_2246.field_10242) ||
                                blockState.method_27852(class_2246.field_10499)
                ){
                    thisObject.method_18800(
                            -10.0,
                            0.0,
                            0.0
                    );

                    thisObject.method_5814(thisObject.method_23317() - 5, thisObject.method_23318(), thisObject.method_23321());

                    clientPlayer.field_3944.method_52787(new class_7472("reset"));
                }
            }

            // Leash pull on the steering side applies only beyond 3 blocks, and each branch keeps
            // 0.98 of the current velocity. Under 30 degrees it pushes 0.1 along the facing, over
            // 120 degrees it pushes 0.1 against it, and in between it pulls 0.1 toward the holder.
            class_1297 leashHolder = thisObject.method_60952();
            if(leashHolder != null && !leashHolder.method_31481()){
                class_243 deltaToTarget = leashHolder.method_19538().method_1020(thisObject.method_19538());
                class_243 deltaToTargetNorm = deltaToTarget.method_1029();

                if(deltaToTarget.method_1033() > 3) {
                    class_243 rotVec = thisObject.method_5720();

                    double dotProduct = deltaToTarget.method_1026(rotVec);
                    class_243 crossProduct = deltaToTarget.method_1036(rotVec);
                    double angleToLeadHolder = (Math.toDegrees(Math.acos(dotProduct / deltaToTarget.method_1033() * rotVec.method_1033())));

                    if(angleToLeadHolder < 30){
                        thisObject.method_18800(
                                thisObject.method_18798().field_1352 * 0.98f + rotVec.field_1352 * 0.1f,
                                thisObject.method_18798().field_1351 * 0.98f + rotVec.field_1351 * 0.1f,
                                thisObject.method_18798().field_1350 * 0.98f + rotVec.field_1350 * 0.1f
                        );
                    }
                    else if(angleToLeadHolder > 120){
                        thisObject.method_18800(
                                thisObject.method_18798().field_1352 * 0.98f + rotVec.field_1352 * -0.1f,
                                thisObject.method_18798().field_1351 * 0.98f + rotVec.field_1351 * -0.1f,
                                thisObject.method_18798().field_1350 * 0.98f + rotVec.field_1350 * -0.1f
                        );
                    }
                    else{
                        thisObject.method_18800(
                                thisObject.method_18798().field_1352 * 0.98f + deltaToTargetNorm.field_1352 * 0.1f,
                                thisObject.method_18798().field_1351 * 0.98f + deltaToTargetNorm.field_1351 * 0.1f,
                                thisObject.method_18798().field_1350 * 0.98f + deltaToTargetNorm.field_1350 * 0.1f
                        );

                        // Between 30 and 120 degrees, yaw velocity keeps 0.97 of itself and gains
                        // 0.01 per degree, with the sign taken from the cross product's y. For
                        // example, 60 degrees with a positive y and yaw velocity 2 gives 1.94 +
                        // 0.6 = 2.54.
                        boatEntityAccess.setYawVelocity(boatEntityAccess.getYawVelocity() * 0.97f + (float)angleToLeadHolder * (crossProduct.field_1351 < 0 ? -0.01f : 0.01f));
                    }
                }
            }
        }

        if(controllingAsClient) {

            // Checks entities within the boat box grown by 2. A class_1688 counts when method_7519
            // is block field_33510 or when a zombie rider passes method_5805, and it only hits on
            // an exact box intersection using method_33332. The casts to class_1657 hold because
            // controllingAsClient requires such a passenger.
            for (class_1297 otherEntity : thisObject.method_37908().method_8335(thisObject, thisObject.method_5829().method_1014(2.0D))) {
                if(otherEntity instanceof class_1688){
                    class_1688 minecartEntity = (class_1688)otherEntity;

                    if(
                            minecartEntity.method_7519().method_27852(class_2246.field_33510) ||
                            (
                                minecartEntity.method_31483() instanceof class_1642 zombieEntity &&
                                zombieEntity.method_5805()
                            )
                    ){
                        class_238 playerBox = thisObject.method_5829();
                        class_238 minecartBox = minecartEntity.method_33332();

                        if (
                                playerBox != null && minecartBox != null && playerBox.method_994(minecartBox)
                        ) {
                            // SHIELD_EFFECT is checked first: the block sound is flagged and
                            // LostShieldPayload(0) is sent. Otherwise a spin-out starts only
                            // without GHOST_EFFECT, when none is already pending, and when y
                            // velocity is at most 0.01.
                            if(((class_1657) Objects.requireNonNull(thisObject.method_31483())).method_6059(BodkinBoats.SHIELD_EFFECT)) {
                                BodkinBoatsClient.TO_PLAY_SHIELD_BLOCK_SOUND = true;
                                ClientPlayNetworking.send(new LostShieldPayload(0));
                            }
                            else if(
                                    !((class_1657) Objects.requireNonNull(thisObject.method_31483())).method_6059(BodkinBoats.GHOST_EFFECT) &&
                                    !BodkinBoatsClient.TO_SPIN_OUT &&
                                    (thisObject.method_18798().field_1351 <= 0.01f)
                            ) {
                                BodkinBoatsClient.playAnvilFallSound();

                                BodkinBoatsClient.TO_SPIN_OUT = true;
                            }

                        }
                    }
                }
            }



            // Stored for other client code to read; it reflects the ground state after this tick's
            // move.
            BodkinBoatsClient.BOAT_ON_GROUND = thisObject.method_24828();

            if(
                // Only save while not doing BRS and while on the ground above ice
                !BrsHandler.doingBrs() &&
                BodkinBoatsClient.BOAT_ON_GROUND &&
                BodkinBoats.getAboveIceBlocks(thisObject, 2.0F)
            ){
                // Saves a point 2 velocity-steps back and 2 up. For example, position (10, 64, 5)
                // with velocity (0.5, 0, 0) saves (9, 66, 5).
                BodkinBoatsClient.LAST_ON_ICE_POS = thisObject.method_19538().method_1019(thisObject.method_18798().method_1021(-2)).method_1031(0, 2, 0);
            }



            // Under effect field_5908, the boat is launched straight up at 3 when MusicSystem.set
            // is 10. Otherwise, while y velocity is above -0.9, its horizontal velocity is
            // reversed and y is set to -1; for example, (0.4, 0.1, -0.2) becomes (-0.4, -1, 0.2).
            // BrsHandler.selfClear runs in both cases.
            if(((class_1657) Objects.requireNonNull(thisObject.method_31483())).method_6059(class_1294.field_5908)) {
                if(MusicSystem.set == 10) {
                    thisObject.method_18800(
                            0,
                            3,
                            0
                    );
                }
                else{
                    if(thisObject.method_18798().field_1351 > -0.9) {
                        thisObject.method_18800(
                                -thisObject.method_18798().field_1352,
                                -1,
                                -thisObject.method_18798().field_1350
                        );
                    }
                }

                BrsHandler.selfClear();
            }

            // Consumes the pending spin-out flag, whether it was set by the minecart hit above or
            // elsewhere: horizontal speed drops to 0.4, y gains 0.4, and yaw velocity jumps by 20
            // with a random sign from the world's field_9229.
            if(BodkinBoatsClient.TO_SPIN_OUT){
                thisObject.method_18800(
                        thisObject.method_18798().field_1352 * 0.4f,
                        thisObject.method_18798().field_1351 + 0.4f,
                        thisObject.method_18798().field_1350 * 0.4f
                );

                if(thisObject.method_37908().field_9229.method_43056()) {
                    boatEntityAccess.setYawVelocity(boatEntityAccess.getYawVelocity() + 20);
                }
                else{
                    boatEntityAccess.setYawVelocity(boatEntityAccess.getYawVelocity() - 20);
                }
                BodkinBoatsClient.TO_SPIN_OUT = false;
            }

            // Runs the checkpoint, collectable and power-up ticks and the BRS step after all
            // movement, so they see the final position; the BRS value is then sent in the payload
            // with the horn state.
            ClientCheckpointTracker.doCheckpointChecking(thisObject);
            ClientPowerUpCollectableTracker.doCollectableChecking(thisObject);
            ClientEquippedPowerUpHandler.tick(thisObject);

            float brsState = BrsHandler.tickForClientControlling(thisObject);

            if(ClientPlayNetworking.canSend(BodkinBoatPayload.PACKET_ID)) {
                ClientPlayNetworking.send(BodkinBoatPayload.getBbPacket(thisObject, boatEntityAccess, HornHandler.HORN_KEY_PRESSED, brsState));
            }
        }

        // The server sends the boat's state to every player in the method_14571 list that can
        // receive the packet, always with the horn off and BRS value 0.
        if(controllingAsServer) {
            for(class_3222 serverPlayerEntity : Objects.requireNonNull(thisObject.method_5682()).method_3760().method_14571()) {
                if(
                    ServerPlayNetworking.canSend(
                            serverPlayerEntity,
                            BodkinBoatPayload.PACKET_ID
                    )
                ) {
                    ServerPlayNetworking.send(
                            serverPlayerEntity,
                            BodkinBoatPayload.getBbPacket(thisObject, boatEntityAccess, false, 0)
                    );
                }
            }
        }

        // On the server a positive method_54294() triggers the reset, while a positive
        // method_54295() triggers it on either side; both values are then set to 0.
        if (
                (!thisObject.method_37908().method_8608() && thisObject.method_54294() > 0) ||
                thisObject.method_54295() > 0
        ) {
            thisObject.method_54297(0);
            thisObject.method_54299(0);
        }
    }

    /**
     * Returns true when it has written the four pressing flags itself, and false when it leaves
     * them unchanged. On the server method_8608() is false, so it always takes the else branch,
     * clears every flag and returns true; mob steering in onTick writes its flags later in the
     * tick.
     */
    public static boolean setInputs(
            class_1690 thisObject,
            boolean pressingLeft,
            boolean pressingRight,
            boolean pressingForward,
            boolean pressingBack
    ){
        boolean client = thisObject.method_37908().method_8608();

        // Boats with no entry in HORN_PER_BOAT_ID are checked against a fresh HonkData, which is
        // not stored back into the map.
        HonkData honkData = HornHandler.HORN_PER_BOAT_ID.getOrDefault(thisObject.method_5628(), new HonkData());

        // Input is allowed only on the client in race states -1, 0, 7, 8, 10 or 11, when
        // BrsHandler.canMove() is true and honkBar is at most 750, and not while airborne inside
        // the "Manic Mine" box. Failing any of these clears every flag.
        if(
                client &&
                (
                    BodkinBoatsClient.RACE_STATE == -1 ||
                    BodkinBoatsClient.RACE_STATE == 7 ||
                    BodkinBoatsClient.RACE_STATE == 0 ||
                    BodkinBoatsClient.RACE_STATE == 8 ||
                    BodkinBoatsClient.RACE_STATE == 10 ||
                    BodkinBoatsClient.RACE_STATE == 11
                ) &&
                BrsHandler.canMove() &&
                honkData.honkBar <= 750 &&
                (
                        !BodkinBoatsClient.TRACK_NAME.equals("Manic Mine") ||
                                thisObject.method_24828() ||
                                !(thisObject.method_19538().field_1352 > -293) ||
                                !(thisObject.method_19538().field_1352 < -286) ||
                                !(thisObject.method_19538().field_1350 > 250) ||
                                !(thisObject.method_19538().field_1350 < 339)
                )
        ){
            boolean controllingAsClient = controllingAsClient(thisObject, thisObject.method_31483());

            // For the steering player, checks run in order: warp or loading-screen effects zero
            // everything; inversion swaps forward with back and left with right; and "Flappy
            // Bodkin Boat" in states 0, -1 or 7 passes only forward and back. When none applies,
            // or the boat is not client-steered, it returns false.
            if(controllingAsClient){
                if (
                        ((class_1657)thisObject.method_31483()).method_6059(BodkinBoats.WARP_EFFECT) ||
                        ((class_1657)thisObject.method_31483()).method_6059(BodkinBoats.LOADING_SCREEN_EFFECT)
                ) {
                    ((BoatEntityAccess) thisObject).setPressingForward(false);
                    ((BoatEntityAccess) thisObject).setPressingBack(false);
                    ((BoatEntityAccess) thisObject).setPressingLeft(false);
                    ((BoatEntityAccess) thisObject).setPressingRight(false);
                    return true;
                }

                if (((class_1657)thisObject.method_31483()).method_6059(BodkinBoats.INVERSION_EFFECT)) {
                    ((BoatEntityAccess) thisObject).setPressingForward(pressingBack);
                    ((BoatEntityAccess) thisObject).setPressingBack(pressingForward);
                    ((BoatEntityAccess) thisObject).setPressingLeft(pressingRight);
                    ((BoatEntityAccess) thisObject).setPressingRight(pressingLeft);
                    return true;
                }

                if(
                        (
                                BodkinBoatsClient.RACE_STATE == 0 ||
                                        BodkinBoatsClient.RACE_STATE == -1 ||
                                        BodkinBoatsClient.RACE_STATE == 7
                        ) &&
                                BodkinBoatsClient.TRACK_NAME.equals("Flappy Bodkin Boat")
                ){
                    ((BoatEntityAccess) thisObject).setPressingForward(pressingForward);
                    ((BoatEntityAccess) thisObject).setPressingBack(pressingBack);
                    ((BoatEntityAccess) thisObject).setPressingLeft(false);
                    ((BoatEntityAccess) thisObject).setPressingRight(false);
                    return true;
                }
            }

            return false;
        }
        else{
            ((BoatEntityAccess) thisObject).setPressingForward(false);
            ((BoatEntityAccess) thisObject).setPressingBack(false);
            ((BoatEntityAccess) thisObject).setPressingLeft(false);
            ((BoatEntityAccess) thisObject).setPressingRight(false);
            return true;
        }
    }

    /**
     * Variant field_7729 always gives 0.99, even on a platform. Otherwise the method_9499 value of
     * a platform within 0.05 is returned, or empty when there is none.
     */
    public static Optional<Float> getNearbySlipperiness(class_1690 boatEntity) {
        if(boatEntity.method_47885().equals(class_1690.class_1692.field_7729)) {
            return Optional.of(0.99F);
        }

        Optional<MovingPlatform> movingPlatform = BoatPhysics.getOnMovingPlatform(boatEntity, 0.05F);
        return movingPlatform.map(platform -> platform.block.method_9499());
    }

    /**
     * Searches for platforms at 1.0. Only the steering client tracks transitions through
     * ON_PLATFORM_LAST_TICK, so on the server the entering and leaving cases never fire. The
     * platform's motion is sampled at TICK_TIME_STAMP and 50 either side.
     */
    private static void moveOnPlatforms(
            class_1690 thisObject,
            boolean controllingAsClient
    ) {
        Optional<MovingPlatform> movingPlatform = BoatPhysics.getOnMovingPlatform(thisObject, 1.0F);

        boolean goneFromMovingPlatformToNot = false;
        boolean goneFromNotMovingPlatformTo = false;

        if(controllingAsClient){
            if(movingPlatform.isPresent() && BodkinBoatsClient.ON_PLATFORM_LAST_TICK == null){
                goneFromNotMovingPlatformTo = true;
            }

            if(movingPlatform.isEmpty() && BodkinBoatsClient.ON_PLATFORM_LAST_TICK != null){
                goneFromMovingPlatformToNot = true;
            }

            // On the tick the boat leaves a platform, the last platform's latest step of motion
            // (now minus 50 earlier) is taken off the velocity, so the boat does not keep the
            // speed the platform had been giving it.
            if(goneFromMovingPlatformToNot){
                Vec3dAndYaw platformNow = BodkinBoatsClient.ON_PLATFORM_LAST_TICK.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP);
                Vec3dAndYaw platformNext = BodkinBoatsClient.ON_PLATFORM_LAST_TICK.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP + 50);
                Vec3dAndYaw platformPrevious = BodkinBoatsClient.ON_PLATFORM_LAST_TICK.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP - 50);

                class_243 velBefore = platformNow.vec3d().method_1020(platformPrevious.vec3d());
                class_243 velAfter = platformNext.vec3d().method_1020(platformNow.vec3d());

                thisObject.method_18799(thisObject.method_18798().method_1020(velBefore));
            }

            // Stored after the transition checks so that the next tick compares against this
            // tick's platform; null means none.
            BodkinBoatsClient.ON_PLATFORM_LAST_TICK = movingPlatform.orElse(null);
        }

        if(movingPlatform.isPresent()){
            Vec3dAndYaw platformNow = movingPlatform.get().getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP);
            Vec3dAndYaw platformNext = movingPlatform.get().getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP + 50);
            Vec3dAndYaw platformPrevious = movingPlatform.get().getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP - 50);

            class_243 velBefore = platformNow.vec3d().method_1020(platformPrevious.vec3d());
            class_243 velAfter = platformNext.vec3d().method_1020(platformNow.vec3d());

            if(goneFromNotMovingPlatformTo){
                velBefore = new class_243(0, 0, 0);
            }

            // Adds only the change in platform motion, so a platform moving steadily at 0.2 per
            // step adds nothing on later ticks. On the entering tick velBefore is zero, so the
            // full 0.2 is added.
            thisObject.method_18799(thisObject.method_18798().method_1019(velAfter.method_1020(velBefore)));

            // Platforms whose method_9499() is 0 carry the boat rigidly. The x/z offset from the
            // platform is rotated by the negated yaw change and moved with the platform, and yaw
            // turns by the wrapped change. For example, a yaw change of 10 with offset (2, 0, 0)
            // gives about (1.97, -0.35). Rotating by the unwrapped angle gives the same result,
            // because cosine and sine repeat every 360.
            if(movingPlatform.get().block.method_9499() == 0){
                class_243 boatRelToPlatformAa = new class_243(
                        thisObject.method_19538().field_1352 - platformNow.vec3d().field_1352,
                        0,
                        thisObject.method_19538().field_1350 - platformNow.vec3d().field_1350
                );


                float deltaYaw = platformNext.yaw() - platformNow.yaw();

                double deltaYawRad = Math.toRadians(deltaYaw);

                double cosTheta = Math.cos(-deltaYawRad);
                double sinTheta = Math.sin(-deltaYawRad);

                double xRotated = boatRelToPlatformAa.field_1352 * cosTheta - boatRelToPlatformAa.field_1350 * sinTheta;
                double zRotated = boatRelToPlatformAa.field_1352 * sinTheta + boatRelToPlatformAa.field_1350 * cosTheta;

                thisObject.method_23327(
                        platformNow.vec3d().field_1352 + xRotated + (platformNext.vec3d().field_1352 - platformNow.vec3d().field_1352),
                        thisObject.method_23318() + (platformNext.vec3d().field_1351 - platformNow.vec3d().field_1351),
                        platformNow.vec3d().field_1350 + zRotated + (platformNext.vec3d().field_1350 - platformNow.vec3d().field_1350)
                );

                while(deltaYaw > 180) deltaYaw -= 360;
                while(deltaYaw < -180) deltaYaw += 360;

                thisObject.method_36456(thisObject.method_36454() - deltaYaw);
            }
            else{
                // Any other platform only lifts or lowers the boat with it; horizontal motion is
                // left to velocity and the platform's slipperiness.
                thisObject.method_23327(
                        thisObject.method_23317(),
                        thisObject.method_23318() + (platformNext.vec3d().field_1351 - platformNow.vec3d().field_1351),
                        thisObject.method_23321()
                );
            }

            class_243 currentBoatVel = thisObject.method_18798();

            // Falling speed is cut to zero while a platform is under the boat; upward speed is
            // kept.
            if(currentBoatVel.field_1351 < 0) {
                thisObject.method_18800(
                        currentBoatVel.field_1352,
                        0.0,
                        currentBoatVel.field_1350
                );
            }

            // platformNow's y is treated as the platform's centre, so its top is y + sizeY/2. With
            // y 10 and sizeY 2, a boat at 10.9 is below 10.93 and is lifted 0.1, one at 11.0 is
            // lifted 0.001, and one above 11.02 is left alone.
            boolean withinPlatform = (
                    thisObject.method_19538().field_1351
                            <
                            platformNow.vec3d().field_1351 + ((double)movingPlatform.get().sizeY)/2.0 - 0.07f
            );

            boolean abovePlatform = (
                    thisObject.method_19538().field_1351
                            >
                            platformNow.vec3d().field_1351 + ((double)movingPlatform.get().sizeY)/2.0 + 0.02f
            );

            // Nudge the boat upwards so it stays on top of the platform for collision detection.
            if(!abovePlatform) {
                thisObject.method_5784(class_1313.field_6309, new class_243(0.0, withinPlatform ? 0.1f : 0.001f, 0.0));
            }
        }
    }
}
