/*
 * Plays football mode from start to finish: a sheep rides a boat as the ball, pushing that boat
 * over a goal line scores for a team, and the first team to reach the lap count given to
 * /start_race wins. The pitch is built only when no checkpoints exist, so it is made once and
 * reused, while the track name is set before every test. shoot teleports the sheep over a line and
 * returns the lines printed from then on. goals reads the player's score in the goals objective.
 */
package uk.co.pelnonia.bodkin_boats.modes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1472;
import net.minecraft.class_1690;
import net.minecraft.class_266;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;

class FootballTest extends ModesBase {
    /** A pitch of packed ice at the sheep's height (its boat is put at y 10), three checkpoints and a grid slot facing the red goal (-x). */
    @BeforeEach
    void football() {
        // Checkpoints persist between tests, so their presence shows that the pitch is already
        // built.
        if (state().checkpoints.isEmpty()) {
            for (String line : List.of("/gamemode creative", "/fill -110 9 -4 110 9 4 packed_ice", "/tp 20 10 0", "/add_checkpoint 1 5",
                    "/tp 40 10 0", "/add_checkpoint 2 5", "/tp 60 10 0", "/add_checkpoint 3 5", "/tp 5 10 0", "/add_starting_grid_position",
                    "/set_starting_rotation 90 false")) {
                run(line, 2);
            }
        }
        run("/set_track_name Football");
    }

    private static class_1472 sheep() {
        return entities().filter(e -> e instanceof class_1472).map(e -> (class_1472) e).findFirst().orElseThrow();
    }

    private static int goals() {
        class_266 goals = game.server().method_3845().method_1170("goals");
        // Only the player's own score is read, so a blue goal leaves it unchanged.
        return game.server().method_3845().method_1180(game.player(), goals).method_55409();
    }

    /** Teleports the sheep past the goal line at x (typed /tp) and ticks until the goal is seen. */
    private static List<String> shoot(double x) {
        int from = game.lines().size();
        run("/tp @e[type=sheep] " + x + " 10 0.5", 0);
        // Waits at most 5 ticks for the state to leave 8, which is how a goal shows.
        tickUntil(5, () -> BodkinBoats.RACE_STATE != 8);
        return game.linesFrom(from);
    }

    @Test
    void sheepsBoatPushedOverTheLineScoresForTheTeamAndFirstToMaxLapsWins() {
        // With 2 laps, one goal does not end the race.
        run("/start_race 2", TO_GO);
        assertEquals(8, BodkinBoats.RACE_STATE);
        // The player is put on team Red.
        assertSame(game.server().method_3845().method_1153("Red"), game.player().method_5781());
        class_1472 ball = sheep();
        // The sheep must be riding a boat and start at x 0.5, the centre of the pitch.
        assertInstanceOf(class_1690.class, ball.method_5854());
        assertEquals(0.5, ball.method_23317(), 0.01);

        int from = game.lines().size();
        run("hold forward", 0);
        // From the grid slot at x 5 facing -x, holding forward pushes the sheep's boat over the
        // red line; state 9 follows a goal.
        assertTrue(tickUntil(300, () -> BodkinBoats.RACE_STATE == 9), "the boat pushes the sheep's boat over the red line");
        run("release forward");
        List<String> goal = game.linesFrom(from);
        assertTrue(printed(goal, "[title] Red scores!") && printed(goal, "[chat] Red scores!"), goal.toString());
        assertEquals(1, goals());
        // The HUD must show the score as 1 - 0.
        assertTrue(Collections.indexOfSubList(game.client().getLastHudText(), List.of("1", "-", "0")) >= 0, game.client().getLastHudText().toString());
        // The old ball is removed, and a new sheep in a boat is placed back at x 0.5.
        assertTrue(ball.method_31481());
        assertEquals(0.5, sheep().method_23317(), 0.01);
        assertEquals(0, sheep().method_5854().method_23317() - 0.5, 0.01);

        assertTrue(tickUntil(400, () -> BodkinBoats.RACE_STATE == 8));
        // After kick-off, a shot past x -101 is the second red goal; it reaches 2 laps, prints the
        // win and ends the race at state -1.
        List<String> win = shoot(-101);
        assertTrue(printed(win, "RED WINS!"), win.toString());
        assertEquals(2, goals());
        assertEquals(-1, BodkinBoats.RACE_STATE);
    }

    private static int ticksToKickOff() {
        // Counts ticks until state 8 returns, with a cap of 1000.
        int n = 0;
        while (BodkinBoats.RACE_STATE != 8 && n < 1000) {
            game.tick(1);
            n++;
        }
        return n;
    }

    @Test
    void blueGoalLeavesRedScoreAndSetThirteenRestartsSooner() {
        run("/start_race 1", TO_GO);
        List<String> goal = shoot(101);
        assertTrue(printed(goal, "[title] Blue scores!"), goal.toString());
        assertEquals(0, goals());
        assertEquals(9, BodkinBoats.RACE_STATE);
        // After a goal, kick-off comes 356 ticks later with music set 1.
        assertEquals(356, ticksToKickOff());
        run("/gamemode creative");
        run("/set_music_set 13");
        shoot(101);
        assertEquals(9, BodkinBoats.RACE_STATE);
        // With set 13 it comes 48 ticks sooner, at 308.
        assertEquals(308, ticksToKickOff());
        // Puts the music set back to 1.
        run("/set_music_set 1");
    }
}
