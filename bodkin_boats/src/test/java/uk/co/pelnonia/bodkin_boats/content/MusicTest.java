/*
 * Builds a three-checkpoint track with one grid position and music set 1 once for the class. It
 * then runs a two-lap race and follows which set_1 sounds the client is asked to play, as
 * Play.SOUNDS records them. The race clock is moved on through later, whose running total in
 * advanced lets the teardown end the race and move the clock back by the same amount.
 */
package uk.co.pelnonia.bodkin_boats.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1113;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;
import uk.co.pelnonia.bodkin_boats.music.MusicSystem;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;

/** Race music: the track's set starts its loops at Go, the last lap plays faster and higher, a finished racer hears no more. */
class MusicTest extends GameTestBase {
    @BeforeAll
    static void track() throws Exception {
        Play.listen(game);
        for (String line : List.of("/gamemode creative", "/tp 20 64 0", "/add_checkpoint 1 5", "/tp 40 64 0",
                "/add_checkpoint 2 5", "/tp 60 64 0", "/add_checkpoint 3 5", "/tp 0 64 -20", "/add_starting_grid_position",
                "/set_music_set 1")) {
            run(line, 2);
        }
    }

    @AfterAll
    static void idle() throws Exception {
        run("/end_race");
        run("/un_bee");
        Play.advanceClock(-advanced);
    }

    private static long advanced;

    /**
     * Every clock jump must go through here; a direct Play.advanceClock call would not be undone
     * by the teardown.
     */
    private static void later(long millis) throws Exception {
        Play.advanceClock(millis);
        advanced += millis;
    }

    /**
     * Teleports the client's boat onto each given checkpoint in order, ticking twice per
     * checkpoint, and throws if an index is not on the track.
     */
    private static void driveThrough(int... indexes) {
        StateSaverAndLoader state = state();
        for (int index : indexes) {
            Checkpoint cp = state.checkpoints.stream().filter(c -> c.index == index).findFirst().orElseThrow();
            Play.clientBoat(game).method_5814(cp.getX(), cp.getY(), cp.getZ());
            game.tick(2);
        }
    }

    private static List<class_1113> setOneSounds() {
        return Play.SOUNDS.stream().filter(s -> s.method_4775().method_12832().startsWith("set_1_")).toList();
    }

    @Test
    void raceMusicLoopsThenLastLapPitchThenStopsAfterTheFinish() throws Exception {
        // After the start, the race state is 0 and exactly one set_1 sound has been asked for:
        // set_1_loop_8 with method_4781 0.3 and method_4782 1.0.
        run("/start_race 2", 850);
        assertEquals(0, BodkinBoatsClient.RACE_STATE);
        assertEquals(1, MusicSystem.set);
        List<class_1113> first = setOneSounds();
        assertEquals(1, first.size(), Play.soundIds().toString());
        assertEquals("bodkin_boats:set_1_loop_8", first.getFirst().method_4775().toString());
        assertEquals(0.3f, first.getFirst().method_4781());
        assertEquals(1.0f, first.getFirst().method_4782());

        // Checkpoints 1, 2, 3 and 1 again finish the first lap. After the clock moves 3001 ms,
        // "Final lap!" is shown and set_1_loop_1 starts with method_4782 at 1.2 instead of 1.0.
        driveThrough(1, 2, 3, 1);
        Play.SOUNDS.clear();
        later(3001);
        List<String> out = run("wait 2", 0);
        assertTrue(printed(out, "[chat] Final lap!"), out.toString());
        assertEquals(List.of("bodkin_boats:set_1_loop_1"), setOneSounds().stream().map(s -> s.method_4775().toString()).toList());
        assertEquals(1.2f, setOneSounds().getFirst().method_4782());

        Play.SOUNDS.clear();
        // The loop must not be asked for again at 2000 ms, but must be at 2501 ms.
        later(2000);
        game.tick(2);
        assertTrue(setOneSounds().isEmpty(), "the last lap's loop is 2500 ms");
        later(501);
        game.tick(2);
        assertEquals(1, setOneSounds().size());

        // Finishing the second lap ends the race for this player, so three more 2501 ms steps
        // bring no new set_1 sound.
        driveThrough(2, 3, 1);
        Play.SOUNDS.clear();
        for (int i = 0; i < 3; i++) {
            later(2501);
            game.tick(2);
        }
        assertTrue(setOneSounds().isEmpty(), Play.soundIds().toString());
    }
}
