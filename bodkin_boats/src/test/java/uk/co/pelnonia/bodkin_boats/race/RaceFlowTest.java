/*
 * Runs whole races on the track that RaceTrackBase.buildTrack sets up before each test, with the
 * player in creative. The helpers run, tickUntil, driveLap and TO_GO drive the real client through
 * the race. Tests follow a race from grid to countdown, through checkpoints and laps, to the
 * finish and /end_race. They also cover repeat races, time trials with Play Again and moved
 * checkpoints, race reports written on rejoin, and the server refusing invalid checkpoint packets.
 * Checkpoint progress is read from BodkinBoats.CHECKPOINTS_REACHED, whose keys carry a lap and a
 * checkpoint index.
 */
package uk.co.pelnonia.bodkin_boats.race;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1690;
import net.minecraft.class_1934;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayload;
import uk.co.pelnonia.bodkin_boats.screens.time_trial.TimeTrialCompletedScreen;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientCheckpointTracker;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

class RaceFlowTest extends RaceTrackBase {
    @BeforeEach
    void idleTrack() {
        buildTrack();
        run("/gamemode creative");
    }

    private static boolean reached(int lap, int checkpoint) {
        // True if any key matches both lap and checkpoint, whatever else the key holds.
        return BodkinBoats.CHECKPOINTS_REACHED.keySet().stream().anyMatch(k -> k.lap() == lap && k.checkpoint() == checkpoint);
    }

    @Test
    void startRaceGridsPlayersThenCountsDownToGo() {
        run("/set_track_name Loop");
        // Given 80 ticks, the race reaches state 4 on server and client, with the player seated on
        // the grid (z about -19.5) and in field_9216.
        List<String> grid = run("/start_race 2", 80);
        assertEquals(4, BodkinBoats.RACE_STATE);
        assertEquals(4, BodkinBoatsClient.RACE_STATE);
        assertEquals(2, BodkinBoatsClient.MAX_LAPS);
        assertInstanceOf(class_1690.class, game.player().method_5854());
        assertEquals(-19.5, game.player().method_5854().method_23321(), 1.0);
        assertEquals(class_1934.field_9216, game.player().field_13974.method_14257());
        // Lap 0, checkpoint 0 is recorded at the start, and the client receives all 3 checkpoints.
        assertTrue(reached(0, 0), BodkinBoats.CHECKPOINTS_REACHED.toString());
        assertEquals(3, ClientCheckpointTracker.CHECKPOINTS.size());
        assertTrue(printed(run("/start_ready_check"), "Cannot use mid race"));
        assertTrue(printed(run("/spawn"), "Cannot use /spawn mid race"));

        // Waiting TO_GO ticks shows the titles 3, 2, 1 and Go! in order, then the track name.
        // RACE_STATE becomes 0 on both sides.
        List<String> countdown = run("wait " + TO_GO);
        assertEquals(List.of("[title] 3", "[title] 2", "[title] 1", "[title] Go!"), titles(countdown), grid + "" + countdown);
        assertTrue(printed(countdown, "Track name: Loop"), countdown.toString());
        assertTrue(printed(grid, "[sound] bodkin_boats:countdown") && printed(countdown, "[sound] bodkin_boats:go"), grid + "" + countdown);
        assertEquals(0, BodkinBoats.RACE_STATE);
        assertEquals(0, BodkinBoatsClient.RACE_STATE);
    }

    @Test
    void boatDrivenThroughCheckpointsCountsLapsAndFinishes() {
        addPlayer("Bill", "00000000-0000-4000-8000-000000000002");
        // Bill spectates, so only Player races; Bill still receives the finish line and the
        // end-race reminder.
        run("as Bill /spectator");
        run("/start_race 1", TO_GO);
        assertEquals(0, BodkinBoatsClient.RACE_STATE);
        int from = game.lines().size();
        driveLap();
        assertTrue(tickUntil(() -> printed(game.linesFrom(from), "Player has finished in P1!")), game.linesFrom(from).toString());
        assertTrue(printed(game.linesFrom(from), "[chat] Lap: 1 / 1"));
        assertTrue(reached(1, 1) && reached(1, 2) && reached(2, 1), BodkinBoats.CHECKPOINTS_REACHED.toString());
        // In a 1-lap race, the finish is (2, 1) rather than (1, 3).
        assertFalse(reached(1, 3), "in a race the last index is the time-trial finish");
        // Four entries: (0, 0) from the start, then (1, 1), (1, 2) and (2, 1). Passing checkpoint
        // 2 out of order on the way back adds nothing.
        assertEquals(4, BodkinBoats.CHECKPOINTS_REACHED.size(), "checkpoint 2 out of order on the way back: " + BodkinBoats.CHECKPOINTS_REACHED);
        assertTrue(printed(game.linesFrom(from), "[Bill] [chat] Don't forget to end the race when the last player finishes"), game.linesFrom(from).toString());
        assertTrue(printed(game.linesFrom(from), "[Bill] [chat] Player has finished in P1!"), "the finish is sent to every player");
        run("remove_player Bill");
        // After the finish, BRS is active while PLAYERS_RECENTLY_FINISHED has already been
        // emptied.
        assertTrue(BrsHandler.doingBrs(), "a bee holds the finished boat");
        assertTrue(BodkinBoats.PLAYERS_RECENTLY_FINISHED.isEmpty());
    }

    @Test
    void endRaceGoesIdleAndUnBeeFreesTheBoat() {
        run("/start_race 1", TO_GO);
        driveLap();
        assertTrue(tickUntil(BrsHandler::doingBrs));
        run("/end_race");
        // /end_race sets state and MAX_LAPS back to -1 and empties CHECKPOINTS_REACHED.
        assertEquals(-1, BodkinBoats.RACE_STATE);
        assertEquals(-1, BodkinBoatsClient.RACE_STATE);
        assertEquals(-1, BodkinBoats.MAX_LAPS);
        assertTrue(BodkinBoats.CHECKPOINTS_REACHED.isEmpty());
        // The BRS hold survives /end_race and ends only with /un_bee.
        assertTrue(BrsHandler.doingBrs());
        run("/un_bee");
        assertFalse(BrsHandler.doingBrs());
    }

    @Test
    void aSecondRaceOnTheTrackStartsSeatedAndFinishes() {
        for (int race = 1; race <= 2; race++) {
            // Creative is set on each pass because starting a race puts the player in field_9216,
            // as the grid test shows.
            run("/gamemode creative");
            run("/start_race 1", TO_GO);
            assertInstanceOf(class_1690.class, boat(), "seated at Go in race " + race);
            int from = game.lines().size();
            driveLap();
            assertTrue(tickUntil(() -> printed(game.linesFrom(from), "Player has finished in P1!")), "race " + race);
        }
    }

    @Test
    void drivingOnAfterEndRaceMidLapKeepsTheHudDrawing() {
        // Two laps, so the race is ended while the player is mid-race on lap 2.
        run("/start_race 2", TO_GO);
        driveLap();
        int from = game.lines().size();
        run("/end_race");
        // The player turns to yaw -90 and drives until x passes 40, so the client keeps ticking
        // the race HUD after the race has ended.
        turnLeftUntilFacing(-90);
        tickUntil(() -> boat().method_23317() > 40);
        List<String> hud = run("hud");
        // Only lines from /end_race onward are checked, and none may be an error. The HUD must
        // still draw its lap times.
        assertFalse(printed(game.linesFrom(from), "[error]"), game.linesFrom(from).toString());
        assertTrue(printed(hud, "Lap times"), hud.toString());
    }

    @Test
    void newerModesCountDownToGoAndTheTimeTrialShowsNoNumber() {
        run("/set_track_name Football");
        // Football also counts down to Go!, and it reaches client state 8.
        assertEquals(List.of("[title] 3", "[title] 2", "[title] 1", "[title] Go!"), titles(run("/start_race 1", TO_GO)));
        assertEquals(8, BodkinBoatsClient.RACE_STATE);
        run("/end_race");
        run("/gamemode creative");
        run("/set_track_name Loop");
        // A time trial on Loop shows no countdown titles and reaches state 7. It is switched off
        // afterwards.
        assertEquals(List.of(), titles(run("/set_time_trial true", 40)));
        assertEquals(7, BodkinBoatsClient.RACE_STATE);
        run("/set_time_trial false");
    }

    @Test
    void reconnectMidRaceSavesTheReportWithTheRacesLaps() throws Exception {
        run("/start_race 2", TO_GO);
        // Old reports are deleted, so the wait below finds only the report written by this rejoin.
        for (Path old : reports()) {
            Files.delete(old);
        }
        run("rejoin");
        // Waits for exactly one report that is not empty, since the file can exist before it is
        // written.
        assertTrue(tickUntil(() -> reports().size() == 1 && reports().getFirst().toFile().length() > 0));
        String report = Files.readString(reports().getFirst());
        // The report carries the race's 2 laps.
        assertTrue(report.contains("\"maxLaps\":2"), report);
    }

    /** The race reports the client has written into the run folder. */
    private static List<Path> reports() {
        try (Stream<Path> files = Files.list(game.runDir().resolve("race_reports"))) {
            return files.toList();
        } catch (IOException e) {
            // Files.list throws when the folder does not yet exist. Returning an empty list lets
            // tickUntil keep polling.
            return List.of();
        }
    }

    private static List<String> titles(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith("[title]")).toList();
    }

    @Test
    void playAgainAfterADrivenTimeTrialLapPutsThePlayerOnTheGrid() {
        startTimeTrial();
        drivenTimeTrialLapTime();
        // Clicking Play Again, after 5 ticks, puts the vehicle back near x = 0.5 on the grid.
        run("click Play Again", 5);
        assertEquals(0.5, boat().method_23317(), 1.0);
        // Creative is set first, then the time trial is switched off, so later tests start outside
        // time trial.
        run("/gamemode creative");
        run("/set_time_trial false");
    }

    @Test
    void aTimeTrialLapAfterACheckpointMoveIsTimedAfresh() {
        startTimeTrial();
        String first = drivenTimeTrialLapTime();
        run("click Play Again", 5);
        run("/gamemode creative");
        // Moves checkpoint 3 by the given offset, so the next lap's path and time change.
        run("/move_checkpoint 3 60 0 0");
        try {
            // The new lap's board row must differ from the first. A stale time from before the
            // move would match it.
            assertNotEquals(first, drivenTimeTrialLapTime());
        } finally {
            run("/gamemode creative");
            run("/move_checkpoint 3 -60 0 0");
            run("/set_time_trial false");
        }
    }

    /** Joins afresh (the client's lap count starts at 0 with the checkpoints it is sent) and starts a time trial in a boat on the grid. */
    private static void startTimeTrial() {
        run("rejoin");
        run("/gamemode creative");
        run("/set_time_trial true");
        run("/reset");
    }

    /** Drives from the grid until the time-trial lap is completed; the lap-time board's first time. */
    private static String drivenTimeTrialLapTime() {
        game.run("hold forward");
        // Forward is held until the time-trial completed screen opens, which marks the end of the
        // lap.
        assertTrue(tickUntil(() -> game.client().field_1755 instanceof TimeTrialCompletedScreen));
        game.run("release forward");
        // Reads the board with zero ticks, so nothing changes before the first row ("[hud] 0. ")
        // is taken. orElseThrow fails the test if there is no row.
        return run("hud", 0).stream().filter(l -> l.startsWith("[hud] 0. ")).findFirst().orElseThrow();
    }

    @Test
    void serverTakesCheckpointsOnlyInRaceWithValidLap() {
        // While idle, the server stores no checkpoint at all.
        ClientPlayNetworking.send(new CheckpointReachedPayload(1, 1, NtpTimeSync.getTrueTime()));
        game.tick(2);
        assertTrue(BodkinBoats.CHECKPOINTS_REACHED.isEmpty(), "idle");
        run("/start_race 1", TO_GO);
        // All three packets are sent before one shared wait. In a 1-lap race, lap 3 and checkpoint
        // 2 of lap 2 lie past the finish, so only (2, 1) is kept.
        for (int[] lc : new int[][] {{3, 1}, {2, 2}, {2, 1}}) {
            ClientPlayNetworking.send(new CheckpointReachedPayload(lc[0], lc[1], NtpTimeSync.getTrueTime()));
        }
        game.tick(2);
        assertFalse(reached(3, 1), "lap past the finish");
        assertFalse(reached(2, 2), "checkpoint past the finish line");
        assertTrue(reached(2, 1));
        run("/gamemode spectator");
        // In spectator mode a valid checkpoint is still ignored.
        ClientPlayNetworking.send(new CheckpointReachedPayload(1, 2, NtpTimeSync.getTrueTime()));
        game.tick(2);
        assertFalse(reached(1, 2), "spectators don't race");
    }
}
