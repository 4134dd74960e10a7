/*
 * Runs player chat commands through the shared running game from GameTestBase and then checks both
 * the server and the client state. Before each test, RACE_STATE is set back to -1 and the player
 * is taken out of any vehicle. Individual tests then raise RACE_STATE to 0 or 7 to reach the
 * mid-race and time-trial branches. The tests cover vehicle commands and their refusals, /reset
 * onto the starting grid, /spectator, boat colour storage and client sync, and the AI training
 * commands.
 */
package uk.co.pelnonia.bodkin_boats.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;
import uk.co.pelnonia.bodkin_boats.Wire;
import uk.co.pelnonia.bodkin_boats.misc.RgbColor;
import uk.co.pelnonia.bodkin_boats.network.BoatColorPayload;
import uk.co.pelnonia.bodkin_boats.track.BbDatabase;
import uk.co.pelnonia.bodkin_boats.track.ClientPowerUpCollectableTracker;

class PlayerCommandsTest extends GameTestBase {
    @BeforeAll
    static void tap() throws Exception {
        Wire.tap();
    }

    @BeforeEach
    void outOfBoatAndIdle() {
        // Tests set RACE_STATE to 0 or 7 and do not restore it, so each test starts again from the
        // idle value -1.
        BodkinBoats.RACE_STATE = -1;
        // Takes the player out of any vehicle left by an earlier test, so that checks such as
        // "Already in a vehicle" start from foot.
        game.player().method_29239();
        // Two ticks let the client see the dismount before the next command runs.
        game.tick(2);
    }

    /**
     * Reads the game mode the server holds for the player, for comparison with the class_1934
     * constants.
     */
    private static class_1934 mode() {
        return game.player().field_13974.method_14257();
    }

    @Test
    void boatAndCarSpawnMountAndRefuse() {
        // Creative is set first so that the switch to field_9216 (adventure, as the assertion
        // message says) can be seen as the work of /boat.
        run("/gamemode creative");
        run("/boat");
        assertInstanceOf(class_1690.class, game.player().method_5854());
        assertInstanceOf(class_1690.class, game.client().field_1724.method_5854());
        assertEquals(class_1934.field_9216, mode());
        assertFalse(game.client().field_1724.method_31549().field_7478, "the client knows it is in adventure mode");
        // /car is refused while the player is already mounted, so no second vehicle is made.
        assertTrue(printed(run("/car"), "Already in a vehicle"));
        game.player().method_29239();
        BodkinBoats.RACE_STATE = 7;
        // With RACE_STATE 7, /car is refused with the /boat wording, and the player stays on foot.
        assertTrue(printed(run("/car"), "Cannot use /boat in time trials, use /reset instead"));
        assertNull(game.player().method_5854());
    }

    @Test
    void aSecondPlayerIsNoOperator() {
        addPlayer("Other", "");
        // addPlayer with an empty second argument gives a player who cannot reach /small_boat at
        // all, but can still reach /boat and /reset. Once RACE_STATE is 0, both of those report a
        // mid-race refusal. Output from that player is prefixed "[Other]".
        assertTrue(printed(run("as Other /small_boat"), "[Other] [error] Unknown or incomplete command"));
        BodkinBoats.RACE_STATE = 0;
        assertTrue(printed(run("as Other /boat"), "[Other] [feedback] Cannot use /boat mid race"));
        assertTrue(printed(run("as Other /reset"), "[Other] [feedback] Cannot use /reset mid race"));
        run("remove_player Other");
    }

    @Test
    void smallBoatIsAcacia() {
        run("/small_car");
        class_1297 boat = game.player().method_5854();
        // The small vehicle's variant is expected to be class_1692.field_7725.
        assertEquals(class_1690.class_1692.field_7725, ((class_1690) boat).method_47885());
    }

    @Test
    void resetPutsPlayerInNewBoatOnGridAndClearsTimeTrialLeftovers() {
        run("/gamemode creative");
        // The grid position is taken from where the player stands, so the teleport to 3 60 3 fixes
        // which block becomes startingGrid's first entry.
        run("/tp 3 60 3");
        run("/add_starting_grid_position");
        run("/set_starting_rotation 90 false");
        StateSaverAndLoader state = state();
        class_2338 grid = state.startingGrid.getFirst();
        // Moving far away means that /reset has to carry the player back to the grid for the
        // position checks to pass.
        run("/tp 40 60 40");
        run("/reset");
        class_1297 boat = game.player().method_5854();
        assertInstanceOf(class_1690.class, boat);
        // The player is expected at the block's centre: for grid x 3, that is 3.5.
        assertEquals(grid.method_10263() + 0.5, game.player().method_23317(), 0.01);
        assertEquals(grid.method_10260() + 0.5, game.player().method_23321(), 0.01);
        // The new vehicle's yaw must equal the stored starting direction, which was set by
        // /set_starting_rotation 90.
        assertEquals(state.startingGridDirection, boat.method_36454(), 0.01);
        assertEquals(class_1934.field_9216, mode());

        BodkinBoats.RACE_STATE = 7;
        BodkinBoats.spawnBespokePowerUpCollectable(game.server(), uk.co.pelnonia.bodkin_boats.track.PowerUpType.SHIELD, new class_2338(30, 60, 30));
        // Two ticks let the new collectable reach the client tracker, so the size check is 1
        // before /reset.
        game.tick(2);
        assertEquals(1, ClientPowerUpCollectableTracker.POWER_UP_COLLECTABLES.size());
        run("/reset");
        // In time-trial state, /reset puts the player in a new vehicle instance, not the one
        // mounted earlier.
        assertNotSame(boat, game.player().method_5854());
        assertTrue(BodkinBoats.SPAWNED_POWER_UP_COLLECTABLES.isEmpty());
        assertTrue(ClientPowerUpCollectableTracker.POWER_UP_COLLECTABLES.isEmpty());
        // After the reset, the block five below the grid position must be field_10201.
        assertTrue(game.server().method_30002().method_8320(grid.method_10069(0, -5, 0)).method_27852(class_2246.field_10201));
    }

    @Test
    void spectatorRefusedInBoatOutsideTimeTrial() {
        run("/boat");
        // Outside time trial, /spectator is refused and the player stays mounted.
        assertTrue(printed(run("/spectator"), "Cannot use /spectator outside of time trial mode"));
        assertInstanceOf(class_1690.class, game.player().method_5854());
        BodkinBoats.RACE_STATE = 7;
        // In time trial, /spectator switches to field_9219 and dismounts, and the feedback points
        // back to /reset.
        assertTrue(printed(run("/spectator"), "Use /reset to return to boat"));
        assertEquals(class_1934.field_9219, mode());
        assertNull(game.player().method_5854());
    }

    @Test
    void closeForNextServerIsRefusedInSinglePlayer() {
        assertTrue(printed(run("/close_for_next_server"), "Can't in single player"));
        assertNotNull(game.player());
        // Besides the refusal, no screen may be open on the client afterwards.
        assertNull(game.client().field_1755);
    }

    @Test
    void boatColourIsStoredAndReachesTheClient() {
        UUID me = game.player().method_5667();
        // Each component is divided by 256, so 256 128 0 becomes (1, 0.5, 0), as the expected
        // RgbColor below shows.
        assertTrue(printed(run("/set_boat_colour 256 128 0"), "Color set"));
        RgbColor want = new RgbColor(1f, 0.5f, 0f);
        assertEquals(want, BbDatabase.getColor(me));
        assertEquals(want, BodkinBoatsClient.BOAT_COLOR.get(me));
        // The last BoatColorPayload sent to the player names that player's own UUID.
        assertEquals(me.toString(), Wire.sent(game.player(), BoatColorPayload.class).getLast().playerUuidStr());
        // The accepted range is 0 to 256 inclusive, so 257 is refused through the /set_car_color
        // form, and the stored colour stays as it was.
        assertTrue(printed(run("/set_car_color 0 257 0"), "Green must be between 0 and 256"));
        assertEquals(want, BodkinBoatsClient.BOAT_COLOR.get(me));
    }

    @Test
    void aiDebugCommandsRun() {
        // The debug command is run from a boat; its output is expected to include a waypoint
        // distance.
        run("/boat");
        List<String> out = run("/train_ev_to_bucket_state_test_command");
        assertTrue(printed(out, "Distance to waypoint: "), out.toString());
        run("/train_find_racing_line_bills");
        assertTrue(BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS.trainingThread.isAlive());
        // The training thread is interrupted so that it does not keep running into later tests.
        BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS.trainingThread.interrupt();
    }
}
