/*
 * Stops the game while a collectable exists, a time trial is running and a training thread is
 * working. The unload must empty the collectable list, set the race state to -1 and drop the
 * trainer, and the trainer's thread must end within ten seconds. The game is then started again in
 * the same run folder, so later tests find a running game.
 */
package uk.co.pelnonia.bodkin_boats.modes;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.game.Game;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.GameTestBase;

class WorldUnloadTest extends GameTestBase {
    @Test
    void unloadClearsCollectablesIdlesTheRaceAndStopsTraining() throws InterruptedException {
        run("/gamemode creative");
        run("/spawn_power_up SHIELD 3 70 3");
        run("/set_time_trial true");
        run("/train_find_racing_line_bills");
        // The thread is read before stopping, because the field holding the trainer is null
        // afterwards.
        Thread training = BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS.trainingThread;
        assertEquals(1, BodkinBoats.SPAWNED_POWER_UP_COLLECTABLES.size());
        assertEquals(7, BodkinBoats.RACE_STATE);
        Path dir = game.runDir();
        game.stop();
        assertTrue(BodkinBoats.SPAWNED_POWER_UP_COLLECTABLES.isEmpty());
        assertEquals(-1, BodkinBoats.RACE_STATE);
        assertNull(BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS);
        training.join(10_000);
        assertFalse(training.isAlive());
        game = Game.start(dir);
    }
}
