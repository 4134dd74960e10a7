package uk.co.pelnonia.bodkin_boats.race;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;

import net.minecraft.class_1297;
import net.minecraft.class_3532;
import uk.co.pelnonia.bodkin_boats.GameTestBase;

/** Base of the race tests: a three-checkpoint track typed in as a person would, and the player's own boat driven with the movement keys. */
abstract class RaceTrackBase extends GameTestBase {
    /** Ticks from /start_race to Go with three checkpoints (preload, grid, 37.871 s countdown). */
    static final int TO_GO = 850;

    @AfterEach
    void idle() {
        game.run("release forward");
        run("/end_race");
        run("/un_bee");
    }

    /** Checkpoints 1-3 (12 wide) along +x, one grid slot before them facing +x; only once per run folder. */
    static void buildTrack() {
        if (!state().checkpoints.isEmpty()) {
            return;
        }
        for (String line : List.of("/gamemode creative", "/tp 20 64 -20", "/add_checkpoint 1 12", "/tp 40 64 -20",
                "/add_checkpoint 2 12", "/tp 60 64 -20", "/add_checkpoint 3 12", "/tp 0 64 -20", "/add_starting_grid_position",
                "/set_starting_rotation -90 false")) {
            run(line, 2);
        }
    }

    /** One lap from the grid: forward through checkpoints 1, 2 and 3, a U-turn to the left, back past 2 and through 1 (in a race 1 follows 2). */
    static void driveLap() {
        game.run("hold forward");
        tickUntil(() -> boat().method_23317() > 66);
        turnLeftUntilFacing(90);
        tickUntil(() -> boat().method_23317() < 16);
    }

    /** Holds the left key until the boat faces the yaw (within 4 degrees). */
    static void turnLeftUntilFacing(float yaw) {
        game.run("hold left");
        tickUntil(() -> Math.abs(class_3532.method_15393(boat().method_36454()) - yaw) < 4);
        game.run("release left");
    }

    static class_1297 boat() {
        return game.client().field_1724.method_5854();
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
