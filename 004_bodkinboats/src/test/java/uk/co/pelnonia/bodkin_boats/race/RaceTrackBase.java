package uk.co.pelnonia.bodkin_boats.race;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;

import net.minecraft.class_1297;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;

/** Base of the race tests: a three-checkpoint track typed in as a person would, and moves of the player's own boat. */
abstract class RaceTrackBase extends GameTestBase {
    /** Ticks from /start_race to Go with three checkpoints (preload, grid, 37.871 s countdown). */
    static final int TO_GO = 850;

    @AfterEach
    void idle() {
        run("/end_race");
        run("/un_bee");
    }

    /** Checkpoints 1-3 along +x, one grid slot behind; only once per run folder. */
    static void buildTrack() {
        if (!state().checkpoints.isEmpty()) {
            return;
        }
        for (String line : List.of("/gamemode creative", "/tp 20 64 0", "/add_checkpoint 1 5", "/tp 40 64 0",
                "/add_checkpoint 2 5", "/tp 60 64 0", "/add_checkpoint 3 5", "/tp 0 64 -20", "/add_starting_grid_position")) {
            run(line, 2);
        }
    }

    /** Puts the client's own boat inside checkpoint {@code index} and lets it tick there. */
    static void driveThrough(int index) {
        Checkpoint cp = state().checkpoints.stream().filter(c -> c.index == index).findFirst().orElseThrow();
        class_1297 boat = game.client().field_1724.method_5854();
        boat.method_5814(cp.getX(), cp.getY(), cp.getZ());
        game.tick(2);
    }

    /** Ticks until the condition holds (real time passes meanwhile); false after 10 s. */
    static boolean tickUntil(Supplier<Boolean> done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.get() && System.currentTimeMillis() < end) {
            game.tick(1);
        }
        return done.get();
    }
}
