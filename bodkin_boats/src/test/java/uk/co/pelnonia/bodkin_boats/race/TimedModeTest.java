/*
 * After /start_race on the track named Slither, expects race state 10 on server and client at Go.
 * Then it backdates the state timestamp by ten minutes and expects two ticks to print the end
 * lines and reset both states to -1.
 */
package uk.co.pelnonia.bodkin_boats.race;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

class TimedModeTest extends RaceTrackBase {
    @Test
    void slitherGoesToStateTenAndEndsAfterTenMinutesWithScores() {
        buildTrack();
        run("/set_track_name Slither");
        run("/start_race 1", TO_GO);
        assertEquals(10, BodkinBoats.RACE_STATE);
        assertEquals(10, BodkinBoatsClient.RACE_STATE);
        BodkinBoats.RACE_STATE_TIMESTAMP -= 10 * 60 * 1000; // the ten minutes of play, on the race clock
        // Lines before this index are skipped, so only output from the end of the race is checked.
        int from = game.lines().size();
        game.tick(2);
        List<String> end = game.linesFrom(from);
        assertTrue(printed(end, "Game over!") && printed(end, "Player got 100 points!") && printed(end, "Player wins!!"), end.toString());
        assertEquals(-1, BodkinBoats.RACE_STATE);
        assertEquals(-1, BodkinBoatsClient.RACE_STATE);
    }
}
