/*
 * Checks the client race scoreboard. Checkpoint payloads are fed straight into it as the server
 * would broadcast them, then positions and gap texts are read back. All timestamps are offsets
 * from one base value.
 */
package uk.co.pelnonia.bodkin_boats.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1690;
import org.junit.jupiter.api.Test;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.network.CheckpointReachedPayloadS2C;
import uk.co.pelnonia.bodkin_boats.track.BbRacingScoreboard;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardClient;
import uk.co.pelnonia.racing_scoreboard.RacingScoreboardEntry;

class RaceScoreboardTest extends GameTestBase {
    /** A checkpoint payload as the server broadcasts it for a racer. */
    private static void reached(UUID uuid, String name, int lap, int checkpoint, long timestamp) {
        BbRacingScoreboard.addCheckpointReached(new CheckpointReachedPayloadS2C(uuid.toString(), name, lap, checkpoint, timestamp, -1));
    }

    private static String time(String name) {
        return RacingScoreboardClient.racingScoreboardEntries.get(name).time.getString();
    }

    @Test
    void raceScoreboardRanksRacersAndShowsGapsToSelf() {
        run("/gamemode creative");
        run("/add_checkpoint 1 5");
        run("/tp 0 64 20");
        run("/add_starting_grid_position");
        // After the race starts and 780 ticks pass, the HUD shows two laps and the player in
        // first, seated in a boat.
        run("/start_race 2", 780);
        List<String> race = run("hud", 0);
        assertTrue(race.contains("[hud] 2 laps") && race.contains("[hud] 1. Player "), race.toString());
        assertInstanceOf(class_1690.class, game.client().field_1724.method_5854());

        long t = System.currentTimeMillis() + 100_000;
        UUID self = game.client().field_1724.method_5667();
        reached(self, "Player", 1, 1, t + 10_000);
        reached(self, "Player", 1, 2, t + 15_000);
        reached(UUID.randomUUID(), "Behind", 1, 1, t + 12_500);
        UUID ahead = UUID.randomUUID();
        reached(ahead, "Ahead", 1, 2, t + 14_000);
        // Ahead's reports arrive out of order, checkpoint 2 before checkpoint 1, and it is still
        // ranked at checkpoint 2.
        reached(ahead, "Ahead", 1, 1, t + 9_000);
        reached(UUID.randomUUID(), "Lapped", 2, 1, t + 20_000);
        game.tick(1);
        List<String> hud = run("hud", 0);

        assertTrue(hud.contains("[hud] Lap: 1 / 2"), hud.toString());
        // Lapped leads on lap 2. Ahead and Player both reached checkpoint 2 of lap 1, with Ahead
        // earlier at 14,000 against 15,000, and Behind only reached checkpoint 1.
        RacingScoreboardEntry leader = RacingScoreboardClient.racingScoreboardEntries.get("Lapped");
        assertEquals(1, leader.position);
        assertEquals(2, RacingScoreboardClient.racingScoreboardEntries.get("Ahead").position);
        assertEquals(3, BbRacingScoreboard.getPosition(self));
        assertEquals(4, RacingScoreboardClient.racingScoreboardEntries.get("Behind").position);
        // Gaps are shown relative to the player. The player's own row is empty, Ahead is 14.0 -
        // 15.0 = -1.0 seconds, and the racer on another lap shows ???.
        assertEquals("", time("Player"));
        assertEquals("+7.5", time("Behind"));
        assertEquals("-1.0", time("Ahead"));
        assertEquals("???", time("Lapped"));
    }
}
