/*
 * Covers recovery after a fall (BRS), towing a boat on a leash, the slither-trail crash, and boats
 * pushing each other in BoatPhysics. The recovery test sets a global recover height and expects
 * the boat to come back to the last ice position the client stored. The leash tests check the pull
 * on the client and the cases in which the server drops a leash. The slither test places one boat
 * on the newest point of another boat's trail and expects a crash report. The physics test calls
 * doBoatPhysics directly in a client world, so its sounds are logged.
 */
package uk.co.pelnonia.bodkin_boats.mechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Queue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1472;
import net.minecraft.class_1690;
import net.minecraft.class_243;
import net.minecraft.class_638;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;
import uk.co.pelnonia.bodkin_boats.physics.BoatPhysics;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;

class RecoveryTowSnakeTest extends MechanicsBase {
    @BeforeEach
    void idle() {
        reset();
    }

    @Test
    void fallingBelowRecoverYBringsTheBoatBackToTheLastIce() {
        run("/gamemode adventure");
        // The recover height command is refused outside creative mode and accepted in it.
        assertTrue(printed(run("/set_global_brs_recover_y 50"), "Must be a in creative"));
        run("/gamemode creative");
        assertTrue(printed(run("/set_global_brs_recover_y 50"), "Set global BRS recover Y to 50"));
        floor(60, 63, 60, "ice");
        class_1690 boat = boatAt(60, 60, "/boat");
        // The client records the last ice position on boarding; its y is expected about two above
        // the boat's.
        class_243 ice = BodkinBoatsClient.LAST_ON_ICE_POS;
        assertEquals(boat.method_23318() + 2, ice.field_1351, 0.5);
        // Clears the ice and the blocks beneath it, so the boat falls toward the recover height of
        // 50.
        run("/fill 58 60 58 62 63 62 air", 0);
        int ticks = 0;
        // The counter ticks is shared by both waits, so the fall and the recovery together are
        // capped at 400 ticks.
        while (!BrsHandler.doingBrs() && ticks++ < 100) {
            game.tick(1);
        }
        assertTrue(boat.method_23318() < 50, "y " + boat.method_23318());
        // While the BRS runs, a held forward key must not reach the boat.
        drive(1, "forward");
        assertFalse(((BoatEntityAccess) boat).getPressingForward());
        while (BrsHandler.doingBrs() && ticks++ < 400) {
            game.tick(1);
        }
        assertFalse(BrsHandler.doingBrs());
        // The boat ends within half a block of the truncated x and z of the last ice position, and
        // no lower than its truncated y.
        assertEquals((int) ice.field_1352, boat.method_23317(), 0.5);
        assertEquals((int) ice.field_1350, boat.method_23321(), 0.5);
        assertTrue(boat.method_23318() >= (int) ice.field_1351 - 0.5, "y " + boat.method_23318());
        // Sets the recover height to -999 so that later tests do not recover.
        run("/set_global_brs_recover_y -999");
    }

    @Test
    void leashedBoatIsPulledTowardItsHolderOnTheClient() {
        class_1690 boat = boatAt(100, 100, "/boat");
        // Yaw 0 fixes the heading, so the signs of the pull along z can be checked.
        boat.method_36456(0);
        class_1472 sheep = sheep(100, 110);
        // The leash is tied on the server's boat; one tick later the client's boat must know its
        // holder.
        serverBoat().method_60964(sheep, true);
        game.tick(1);
        assertNotNull(boat.method_60952());
        boat.method_18800(0, 0, 0);
        game.tick(1);
        // With the holder 10 blocks ahead on +z, a boat at rest gains exactly 0.1 z speed in one
        // tick.
        assertEquals(0.1, boat.method_18798().field_1350, 1e-6);
        // With the holder moved behind to z 90, the boat must be pushed back along its heading.
        sheep.method_5814(100, 64, 90);
        boat.method_18800(0, 0, 0);
        game.tick(2);
        assertTrue(boat.method_18798().field_1350 < 0, "pushed back along the heading");
        // With the holder level on +x, the boat gets x speed above 0.05 and a negative yaw
        // velocity, so it turns as well as moves.
        sheep.method_5814(110, 64, boat.method_23321());
        boat.method_18800(0, 0, 0);
        game.tick(2);
        assertTrue(boat.method_18798().field_1352 > 0.05 && ((BoatEntityAccess) boat).getYawVelocity() < 0);
        // At 2 blocks away there is no pull at all, and speed stays at zero.
        sheep.method_5814(boat.method_23317() + 2, 64, boat.method_23321());
        boat.method_18800(0, 0, 0);
        game.tick(2);
        assertEquals(0, horizontal(boat), 1e-6);
        sheep.method_31472();
    }

    @Test
    void serverDropsTheLeashWhenHolderIsFarHiddenGhostOrGone() {
        // From the boat at z 120, the holder at z 125 is 5 blocks off and keeps the leash; at z
        // 200 it is 80 off and drops it.
        boatAt(120, 120, "/boat");
        class_1472 sheep = sheep(120, 125);
        assertTrue(leashKept(sheep));
        sheep.method_5814(120, 64, 200);
        assertFalse(leashKept(sheep));
        sheep.method_5814(120, 64, 125);
        // Glass between the boat and the holder drops the leash.
        run("/setblock 120 64 122 glass");
        assertFalse(leashKept(sheep));
        run("/setblock 120 64 122 air");
        // A holder with the ghost effect drops the leash.
        run("/effect give @e[type=sheep] bodkin_boats:ghost 5", 0);
        assertFalse(leashKept(sheep));
        run("/effect clear @e[type=sheep] bodkin_boats:ghost", 0);
        // A holder that has been removed drops the leash as well.
        sheep.method_31472();
        assertFalse(leashKept(sheep));
    }

    @Test
    void crossingAnotherBoatsSlitherTrailReportsTheCrash() {
        run("/gamemode creative");
        run("/tp 140 64 140");
        // The grid slot at 140, 140 is where a crashed boat is sent, as the 140.5 checks below
        // show.
        run("/add_starting_grid_position");
        boatAt(1, 1, "/boat");
        game.player().method_29239();
        // Finds the empty boat left at 1, 1 by its exact x and its lack of passengers; its trail
        // is the one crossed below.
        class_1690 rising = (class_1690) game.server().method_30002().entityList().stream()
                .filter(e -> e instanceof class_1690 b && !b.method_5782() && b.method_23317() == 1).findFirst().orElseThrow();
        // State 10 turns on the slither trails.
        BodkinBoatsClient.RACE_STATE = 10;
        class_1690 boat = boatAt(20, 140, "/boat");
        game.tick(12);
        Queue<class_243> trail = BodkinBoatsClient.SLITHER_PAST_POSITIONS.get(rising.method_5628());
        // After 12 ticks, each boat's trail holds 10 positions.
        assertEquals(10, trail.size());
        assertEquals(10, BodkinBoatsClient.SLITHER_PAST_POSITIONS.get(boat.method_5628()).size());
        // The last element of the queue is its newest position.
        class_243 newest = List.copyOf(trail).getLast();
        boat.method_5814(newest.field_1352, newest.field_1351, newest.field_1350);
        boat.method_18800(0, 0, 0);
        // Three ticks after landing on the other trail, the crash is printed, the player gets the
        // ghost effect, the boat is back at the grid slot centre, and the slither cooldown is
        // above 90.
        List<String> lines = run("wait 3", 0);
        assertTrue(printed(lines, "Player crashed in to Unknown, dropping 0 points!"), lines.toString());
        assertTrue(game.player().method_6059(BodkinBoats.GHOST_EFFECT));
        assertEquals(140.5, boat.method_23317(), 0.01);
        assertEquals(140.5, boat.method_23321(), 0.01);
        assertTrue(BodkinBoatsClient.SLITHER_DEATH_COOLDOWN > 90);
        rising.method_31472();
        run("/effect clear Player bodkin_boats:ghost", 1);
    }

    @Test
    void boatPhysicsPushesOverlappingBoatsApartWithSpacedSounds() {
        // The collision sounds are played at a position, which only a client world does.
        class_638 world = game.client().field_1687;
        // Boats a and b are half a block apart on x, so they overlap.
        class_1690 a = new class_1690(world, 300, 64, 300);
        class_1690 b = new class_1690(world, 300.5, 64, 300);
        world.method_8649(a);
        world.method_8649(b);
        // Sets the time stamp that spaces the collision sounds; lastCollision is cleared so the
        // first push plays a sound.
        BodkinBoats.TICK_TIME_STAMP = 10_000;
        BoatPhysics.lastCollision.clear();
        a.method_18800(0.6, 0, 0);
        // Boat a, moving +x at 0.6 into b, is pushed below x 300 with its x speed cut; the sound
        // for this hit is logged at pitch 0.5.
        BoatPhysics.doBoatPhysics(a, null, 1, 1);
        assertTrue(a.method_23317() < 300, "x " + a.method_23317());
        assertTrue(a.method_18798().field_1352 < 0.6, "vx " + a.method_18798().field_1352);
        assertTrue(world.soundLog.getLast().contains("pitch 0.5"), world.soundLog.getLast());
        int sounds = world.soundLog.size();
        a.method_5814(300, 64, 300);
        // A second push at the same time stamp adds nothing to the log.
        BoatPhysics.doBoatPhysics(a, null, 1, 1);
        assertEquals(sounds, world.soundLog.size());

        // At a later time stamp a sound plays again; at x speed 0.2 its pitch is 0.7.
        BodkinBoats.TICK_TIME_STAMP = 20_000;
        a.method_5814(300, 64, 300);
        a.method_18800(0.2, 0, 0);
        BoatPhysics.doBoatPhysics(a, null, 1, 1);
        assertTrue(world.soundLog.getLast().contains("pitch 0.7"), world.soundLog.getLast());

        class_1472 ghost = sheep(300, 310);
        run("/effect give @e[type=sheep] bodkin_boats:ghost 5", 1);
        a.method_5814(300, 64, 300);
        // With the ghost sheep passed as the second argument, a stays exactly at x 300 even though
        // b still overlaps it.
        BoatPhysics.doBoatPhysics(a, ghost, 1, 1);
        assertEquals(300, a.method_23317(), 1e-9);
        a.method_31472();
        b.method_31472();
        ghost.method_31472();
        // Puts the time stamp back to 0 for other tests.
        BodkinBoats.TICK_TIME_STAMP = 0;
    }

    private static class_1472 sheep(double x, double z) {
        return summon(class_1472.class, "sheep " + x + " 64 " + z);
    }

    /** Ties the player's boat to the holder on the server, runs one tick, and says whether the leash is still on. */
    private static boolean leashKept(class_1472 holder) {
        serverBoat().method_60964(holder, true);
        game.tick(1);
        boolean kept = serverBoat().method_60952() == holder;
        // Unties the leash, so each call starts from an untied boat.
        serverBoat().method_5932(true, false);
        return kept;
    }
}
