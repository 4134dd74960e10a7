/*
 * Checks race-control commands by reading server statics, their client-side copies, the world, and
 * files under the run folder. It covers the ready-check cycle, start-race refusals when setup is
 * missing, spawning and giving power-ups, and race results loaded from JSON files. It also covers
 * the nine-hole blocks, networking constants, spin-out delivery and /spawn.
 */
package uk.co.pelnonia.bodkin_boats.race;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.race_results.RaceResultPlayerObject;
import uk.co.pelnonia.bodkin_boats.race_results.RaceResultsOverlay;
import uk.co.pelnonia.bodkin_boats.track.ClientEquippedPowerUpHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientPowerUpCollectableTracker;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;

class RaceControlTest extends GameTestBase {
    @Test
    void readyCheckLetsPlayersMarkReadyUntilEnded() {
        // Outside a ready check, /ready only prints a refusal.
        assertTrue(printed(run("/ready"), "Not doing a ready check currently"));
        run("/start_ready_check");
        assertTrue(BodkinBoats.DOING_READY_CHECK);
        assertTrue(BodkinBoatsClient.DOING_READY_CHECK);
        // During a check, /ready gives READY_EFFECT, which both the server and client players
        // carry.
        assertTrue(printed(run("/ready"), "You are now marked as ready to race!"));
        assertTrue(game.player().method_6059(BodkinBoats.READY_EFFECT));
        assertTrue(game.client().field_1724.method_6059(BodkinBoats.READY_EFFECT));
        // Starting a new check while one is running clears READY from players already marked.
        run("/start_ready_check");
        assertFalse(game.player().method_6059(BodkinBoats.READY_EFFECT), "a new check clears READY");
        run("/end_ready_check");
        assertFalse(BodkinBoats.DOING_READY_CHECK);
        assertFalse(BodkinBoatsClient.DOING_READY_CHECK);
        assertTrue(printed(run("/ready"), "Not doing a ready check currently"));
    }

    @Test
    void startRaceRefusedWithoutGridOrCheckpoints() {
        // Runs for 80 ticks so that any refusal has time to be printed. RACE_STATE must stay at
        // -1.
        List<String> noGrid = run("/start_race 1", 80);
        assertTrue(printed(noGrid, "Cannot start race as no grid positions set"), noGrid.toString());
        assertEquals(-1, BodkinBoats.RACE_STATE);
        // Creative comes before /add_starting_grid_position, and with a grid but no checkpoints
        // the race is still refused.
        run("/gamemode creative");
        run("/add_starting_grid_position");
        List<String> noCheckpoints = run("/start_race 1", 80);
        assertTrue(printed(noCheckpoints, "Cannot start race as no checkpoints set"), noCheckpoints.toString());
        assertEquals(-1, BodkinBoats.RACE_STATE);
        assertEquals(-1, BodkinBoatsClient.RACE_STATE);
    }

    @Test
    void spawnPowerUpPutsACollectableBeforeTheClient() {
        assertTrue(printed(run("/spawn_power_up banana 5 64 5"), "Invalid power-up type banana"));
        // The lowercase underscore form is accepted, and the collectable is stored on both server
        // and client under the type name "Wind Charge".
        run("/spawn_power_up wind_charge 5 64 5");
        class_2338 pos = new class_2338(5, 64, 5);
        assertTrue(BodkinBoats.SPAWNED_POWER_UP_COLLECTABLES.stream().anyMatch(c -> c.pos.equals(pos) && c.type.equals("Wind Charge")));
        assertTrue(ClientPowerUpCollectableTracker.POWER_UP_COLLECTABLES.stream().anyMatch(c -> c.pos.equals(pos) && c.type.equals("Wind Charge")));
    }

    @Test
    void givePowerUpEquipsTheCaller() {
        run("/give_power_up fireball");
        // The caller is the one equipped, as the client handler shows.
        assertEquals(PowerUpType.FIREBALL, ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP);
    }

    @Test
    void raceResultsArePreviewedThenBroadcastFromTheWeb() throws Exception {
        // Race files are read from web/races/<season>/<race>.json under the game's run directory.
        Path season = Files.createDirectories(game.runDir().resolve("web/races/S9"));
        // A one-player template with the name left as %s. Its field finishPositionStr is expected
        // in finishPosition, and fastestLapStr in fastestLap.
        String row = "{\"players\":[{\"name\":\"%s\",\"gridPosition\":\"2\",\"finishPositionStr\":\"1\",\"points\":\"25\",\"fastestLapStr\":\"1:02.3\"}]}";
        Files.writeString(season.resolve("R1.json"), row.formatted("Ann"));
        Files.writeString(season.resolve("R2.json"), row.formatted("Bob"));
        run("/preview_race_results S9 R1");
        // A preview fills the overlay with the named race only, so just Ann appears.
        assertEquals(List.of("Ann"), RaceResultsOverlay.PLAYERS.stream().map(p -> p.name).toList());
        run("/broadcast_race_results S9 R2");
        RaceResultPlayerObject bob = RaceResultsOverlay.PLAYERS.getFirst();
        assertEquals(List.of("Bob", "2", "1", "25", "1:02.3"), List.of(bob.name, bob.gridPosition, bob.finishPosition, bob.points, bob.fastestLap));
        // The standings hold two entries, matching the two race files in S9, each naming a
        // different player.
        assertEquals(2, RaceResultsOverlay.SEASON_STANDINGS.size());
    }

    @Test
    void nineHoleClosesWithGlassAndOpensToAir() {
        class_3218 world = game.server().method_30002();
        // The two fixed positions are checked after each command: field_10033 after closing, air
        // after opening.
        class_2338 a = new class_2338(578, 61, 1190), b = new class_2338(590, 61, 1223);
        run("/nine_hole_close");
        assertTrue(world.method_8320(a).method_27852(class_2246.field_10033) && world.method_8320(b).method_27852(class_2246.field_10033));
        run("/nine_hole_open");
        assertTrue(world.method_8320(a).method_26215() && world.method_8320(b).method_26215());
    }

    @Test
    void configureBbNetworkingSetsTheNetcodeValues() {
        // The current values are saved because they are static and would otherwise stay changed
        // for every later test.
        float div = BodkinBoatPayload.MOVE_DIV, vel = BodkinBoatPayload.CATCH_UP_VEL_MUL, rot = BodkinBoatPayload.CATCH_UP_ROT_VEL_MUL;
        List<String> out = run("/configure_bb_networking 4 0.5 0.25");
        // Feedback echoes the three arguments as floats, in the order move div, catch up vel mul,
        // catch up rot vel mul.
        assertTrue(printed(out, "Set boat networking: move div 4.0, catch up vel mul 0.5, catch up rot vel mul 0.25"), out.toString());
        assertEquals(List.of(4f, 0.5f, 0.25f), List.of(BodkinBoatPayload.MOVE_DIV, BodkinBoatPayload.CATCH_UP_VEL_MUL, BodkinBoatPayload.CATCH_UP_ROT_VEL_MUL));
        // Writes the saved values back.
        run("/configure_bb_networking " + div + " " + vel + " " + rot);
    }

    @Test
    void spinOutReachesTheClientAndItsBoatTakesIt() {
        run("/spin_out");
        // The flag is raised on the client even when the player has no vehicle.
        assertTrue(BodkinBoatsClient.TO_SPIN_OUT);
        run("/boat");
        assertNotNull(game.client().field_1724.method_5854());
        // Once a vehicle exists, the client lowers the flag again.
        assertFalse(BodkinBoatsClient.TO_SPIN_OUT, "the boat spun out");
    }

    @Test
    void spawnTakesThePlayerToWorldSpawn() {
        run("/tp 30 70 30");
        run("/spawn");
        class_2338 spawn = game.server().method_30002().method_43126();
        assertEquals(spawn.method_10263(), game.player().method_23317());
        // The player lands one block above the world spawn block, at the same x and z.
        assertEquals(spawn.method_10264() + 1, game.player().method_23318());
        assertEquals(spawn.method_10260(), game.player().method_23321());
    }

    @Test
    void closeForNextServerRefusedInSinglePlayer() {
        assertTrue(printed(run("/close_for_next_server"), "Can't in single player"));
        assertNotNull(game.player());
    }
}
