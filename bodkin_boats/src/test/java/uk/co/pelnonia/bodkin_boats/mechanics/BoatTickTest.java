/*
 * Drives the client's own boat tick by tick and checks boat mechanics: thrust, input rules, launch
 * pads, walls, a hazard cart, ice, moving platforms and removal of empty boats. Before each test,
 * reset() releases all four keys, clears both race states, the last ice position and any BRS, and
 * ticks twice, so no held key or race state carries over from another test. Boats come from
 * boatAt, which types the boat command and waits for the boat to rest. drive holds keys for a
 * number of ticks and then releases them. Tests that change shared static state, such as moving
 * platforms or the sound listener, set it back before they end.
 */
package uk.co.pelnonia.bodkin_boats.mechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.Vec3dAndYaw;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;
import uk.co.pelnonia.bodkin_boats.track.MovingPlatform;
import uk.co.pelnonia.bodkin_boats.track.MovingPlatformPhase;

class BoatTickTest extends MechanicsBase {
    @BeforeEach
    void idle() {
        reset();
    }

    @Test
    void forwardThrustDrivesOwnBoatAndAcaciaHasHalf() {
        class_1690 boat = boatAt(20, 20, "/boat");
        drive(2, "forward");
        // Two held ticks from rest must give exactly 0.04 horizontal speed (tolerance 1e-6), so
        // any change to acceleration or ground friction breaks this check.
        assertEquals(0.04, horizontal(boat), 1e-6);
        drive(2, "forward");
        // Only the client moves its own boat; this check shows that the server's copy has taken on
        // the client's speed after two more ticks.
        assertTrue(horizontal(serverBoat()) > 0.04, "server boat follows the client's state");
        // The player's ride on the first boat ends here, so the next boatAt seats the player in
        // the boat made by /small_boat.
        game.player().method_29239();
        class_1690 small = boatAt(20, 30, "/small_boat");
        drive(2, "forward");
        // The same two ticks must give half the speed, 0.02, for this boat.
        assertEquals(0.02, horizontal(small), 1e-6);
    }

    @Test
    void inputRulesByStateEffectAndSide() {
        class_1690 boat = boatAt(30, 20, "/boat");
        BoatEntityAccess in = (BoatEntityAccess) boat;
        // Race state 11 lets keys through; states 1, 5 and 9 below block them.
        BodkinBoatsClient.RACE_STATE = 11;
        drive(1, "left", "forward");
        assertTrue(in.getPressingLeft() && in.getPressingForward());

        // With inversion, the same keys arrive swapped: left becomes right and forward becomes
        // back.
        run("/effect give Player bodkin_boats:inversion 5", 1);
        drive(1, "left", "forward");
        assertTrue(in.getPressingRight() && in.getPressingBack());
        assertFalse(in.getPressingLeft() || in.getPressingForward());
        run("/effect clear Player", 1);
        // The warp and loading screen effects each drop every key; each is cleared before the
        // next, so only one is active in each check.
        for (String frozen : List.of("bodkin_boats:warp", "bodkin_boats:loading_screen")) {
            run("/effect give Player " + frozen + " 5", 1);
            drive(1, "left", "forward");
            assertFalse(in.getPressingLeft() || in.getPressingForward());
            run("/effect clear Player", 1);
        }
        game.tick(1);
        // While a BRS runs at the boat's block, keys are dropped; selfClear then ends it so the
        // later checks see only the race state.
        BrsHandler.applyBrsIfNotAlreadyDoingOne(boat.method_24515());
        drive(1, "left", "forward");
        assertFalse(in.getPressingLeft() || in.getPressingForward());
        BrsHandler.selfClear();
        // Each of states 1, 5 and 9 blocks the keys; RACE_STATE stays at 9 until the next reset.
        for (int state : new int[] {1, 5, 9}) {
            BodkinBoatsClient.RACE_STATE = state;
            drive(1, "left", "forward");
            assertFalse(in.getPressingLeft() || in.getPressingForward(), "state " + state);
        }

        // setInputs on the server's copy is expected to change nothing: after passing all four as
        // true, all four read back false.
        serverBoat().setInputs(true, true, true, true);
        BoatEntityAccess server = (BoatEntityAccess) serverBoat();
        assertFalse(server.getPressingLeft() || server.getPressingRight() || server.getPressingForward() || server.getPressingBack());
    }

    @Test
    void launchPadsThrowTheOwnBoatUp() {
        List<class_2960> sounds = new ArrayList<>();
        // Records the id of each sound the client plays, so the launch pad sound can be found
        // later; the listener is set back to null at the end.
        game.client().method_1483().playListener = s -> sounds.add(s.method_4775());
        class_1690 boat = boatAt(40, 20, "/boat");
        // The mini pad is at y 63, the block under the boat at 64.
        run("/setblock 40 63 20 bodkin_boats:mini_launch_pad", 0);
        drive(2, "forward");
        // Upward speed is expected to be 0.2 plus 5% of the horizontal speed, worked in float; for
        // example, 0.04 horizontal would give 0.202.
        assertEquals(0.2f + (float) horizontal(boat) * 0.05f, boat.method_18798().field_1351, 1e-6);
        run("/setblock 40 63 25 bodkin_boats:launch_pad", 20);
        game.run("hold forward");
        double up = 0;
        // Keeps the peak upward speed, because it falls once the boat is airborne, and stops at
        // 1.0 or after 100 ticks.
        for (int i = 0; i < 100 && up < 1.0; i++) {
            game.tick(1);
            up = Math.max(up, boat.method_18798().field_1351);
        }
        game.run("release forward");
        assertEquals(1.0, up, 1e-6, "launched on the pad ahead");
        // The launch must have played the pad's sound.
        assertTrue(sounds.contains(BodkinBoats.LAUNCH_PAD_SOUND.method_14833()));
        game.client().method_1483().playListener = null;
    }

    @Test
    void aSlimeWallBouncesTheBoatBackAndAGlassWallStopsIt() {
        // Ice keeps the boat fast enough to reach the wall at z 30; the slime runs only from x 88
        // to 92, so it covers the first lane and not the second at x 100.
        run("/fill 88 63 18 102 63 30 ice");
        run("/fill 88 64 30 92 65 30 slime_block");
        class_1690 boat = boatAt(90, 20, "/boat");
        game.run("hold forward");
        // A negative z speed means the slime turned the boat back.
        assertTrue(tickUntil(60, () -> boat.method_18798().field_1350 < 0), "bounced off the slime");
        game.run("release forward");
        double bounced = boat.method_23321();
        game.tick(5);
        // Five ticks after the bounce, the boat must be more than a block back toward lower z.
        assertTrue(boat.method_23321() < bounced - 1, "moving away: z " + boat.method_23321());

        run("/fill 98 64 30 102 65 30 glass");
        class_1690 stopped = boatAt(100, 20, "/boat");
        drive(60, "forward");
        // The boat must stop flush with the glass: the wall face at z 30 minus half of 1.375,
        // which is 0.6875, gives z 29.3125, with no z speed left.
        assertEquals(30 - 1.375 / 2, stopped.method_23321(), 1e-6);
        assertEquals(0, stopped.method_18798().field_1350, 1e-6);
    }

    @Test
    void aCartShowingTheHazardBlockTakesTheShieldThenSpinsOutTheBoat() {
        class_1690 boat = boatAt(140, 20, "/boat");
        run("/effect give Player bodkin_boats:shield 5", 1);
        // Summons a minecart whose display state names the block the mod treats as a hazard; run
        // waits 3 ticks so the boat can meet it.
        String cart = "/summon minecart 140 64 20 {DisplayState:{Name:\"block.field_33510\"}}";
        run(cart, 3);
        // The first cart only takes the shield: the effect is gone and no cart entity remains on
        // the server.
        assertFalse(game.player().method_6059(BodkinBoats.SHIELD_EFFECT));
        assertTrue(game.server().method_30002().entityList().stream().noneMatch(e -> e instanceof class_1688));
        float yaw = boat.method_36454();
        // With no shield left, a second cart changes the boat's yaw.
        run(cart, 3);
        assertNotEquals(yaw, boat.method_36454(), "spun out");
    }

    @Test
    void onIceTheBoatCoastsFartherThanOnTheFloor() {
        // The ice lane at x 70 runs from z 40; the run at x 60 stays on the plain ground.
        run("/fill 68 63 40 72 63 140 ice");
        double onIce = coast(70, 40);
        double onFloor = coast(60, 40);
        // On ice the boat must go more than ten times as far as on the floor in the same 60 ticks.
        assertTrue(onIce > 10 * onFloor, onIce + " on ice, " + onFloor + " on the floor");
    }

    /** How far the boat goes on in the 60 ticks after 40 ticks of forward. */
    private static double coast(int x, int z) {
        class_1690 boat = boatAt(x, z, "/boat");
        drive(40, "forward");
        // Only the distance along z is counted.
        double from = boat.method_23321();
        game.tick(60);
        return boat.method_23321() - from;
    }

    @Test
    void movingPlatformCarriesTheBoatByItsNtpTimedMotion() {
        // The two phases are 1000 blocks apart along x at the same y and z; the platform is given
        // a block id from the registry, then the three trailing numbers.
        MovingPlatform platform = new MovingPlatform(List.of(
                new MovingPlatformPhase(new class_243(80, 70, 80), 0, 0),
                new MovingPlatformPhase(new class_243(1080, 70, 80), 0, 100_000)),
                class_7923.field_41175.method_10221(class_2246.field_10033).toString(), 4, 1, 4);
        // The platform goes into the shared state; the finally block clears the list and
        // broadcasts it again, so later tests do not meet it even if an assertion fails.
        state().movingPlatforms.add(platform);
        try {
            run("rejoin");
            class_1690 boat = boatAt(80, 90, "/boat");
            Vec3dAndYaw at = platform.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP);
            // Puts the boat on top of the platform at the platform's current x, with no speed, so
            // the one tick below shows only the carry: x speed 0.5 at y 70.5.
            boat.method_5814(at.vec3d().field_1352, 70.5, 80);
            boat.method_18800(0, 0, 0);
            game.tick(1);
            assertEquals(0.5, boat.method_18798().field_1352, 0.01);
            assertEquals(70.5, boat.method_23318(), 0.01);
            // Waits up to 20 ticks for the client to stop recording a platform under the boat,
            // then expects the carried x speed to have died away.
            for (int i = 0; i < 20 && BodkinBoatsClient.ON_PLATFORM_LAST_TICK != null; i++) {
                game.tick(1);
            }
            assertNull(BodkinBoatsClient.ON_PLATFORM_LAST_TICK);
            assertEquals(0, boat.method_18798().field_1352, 0.05);
        } finally {
            state().movingPlatforms.clear();
            BodkinBoats.broadcastMovingPlatforms(game.server());
        }
    }

    @Test
    void emptyBoatsAreRemovedAwayFromSpawn() {
        boatAt(50, 20, "/boat");
        // On the server, the empty boat left at 50, 20 is removed after one tick, and the client
        // no longer finds its id.
        class_1690 left = serverBoat();
        game.player().method_29239();
        game.tick(1);
        assertTrue(left.method_31481());
        assertNull(game.client().field_1687.method_8469(left.method_5628()));
    }

    @Test
    void emptyBoatsRiseNearSpawnAndStayInStates5And6() {
        // In state 5, an empty boat near spawn at 1, 1 must rise above its summoned y of 64 within
        // one tick, while one at 50, 50 is kept.
        BodkinBoats.RACE_STATE = 5;
        class_1690 spawnBoat = summon(class_1690.class, "boat 1 64 1");
        class_1690 raceBoat = summon(class_1690.class, "boat 50 64 50");
        game.tick(1);
        assertTrue(spawnBoat.method_23318() > 64.2, "y " + spawnBoat.method_23318());
        assertFalse(raceBoat.method_31481());
        // State 6 also keeps the far boat; at -1 it is removed and the spawn boat stays.
        BodkinBoats.RACE_STATE = 6;
        game.tick(1);
        assertFalse(raceBoat.method_31481());
        BodkinBoats.RACE_STATE = -1;
        game.tick(1);
        assertTrue(raceBoat.method_31481());
        assertFalse(spawnBoat.method_31481());
        // The spawn boat is not removed by these rules, so the test removes it itself.
        spawnBoat.method_31472();
    }
}
