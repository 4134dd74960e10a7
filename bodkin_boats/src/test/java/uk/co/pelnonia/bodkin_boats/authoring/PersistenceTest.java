/*
 * Restarts the game on the same run folder and checks that authoring state and a player's boat
 * colour come back, both in the server's track state and in the client-side statics. Each test
 * sets values through typed commands, takes a snapshot, restarts and compares.
 */
package uk.co.pelnonia.bodkin_boats.authoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.game.Game;
import net.minecraft.class_2338;
import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.RgbColor;
import uk.co.pelnonia.bodkin_boats.track.ClientCheckpointTracker;

class PersistenceTest extends AuthoringTestBase {
    /**
     * The run folder is read before stopping so the new game reopens the same saved world.
     * Reassigning the shared game field points every helper at the new instance, and five ticks
     * pass before any assertion.
     */
    private static void restart() {
        Path dir = game.runDir();
        game.stop();
        game = Game.start(dir);
        game.tick(5);
    }

    @Test
    void worldStateSurvivesARestart() throws Exception {
        // Standing at 20.5 70 -9.5 makes the recorded positions 20, 70, -10. The later teleport to
        // 30.5 60 -1.5 gives the media room 30, 60, -2.
        type("/gamemode creative", "/tp 20.5 70 -9.5", "/add_checkpoint 1 6", "/add_power_up_spawn", "/add_starting_grid_position",
                "/set_starting_rotation 90 true", "/add_track_camera true 40 true", "/add_brs_trigger 4 1 2 3",
                "/set_global_brs_recover_y 12", "/tp 30.5 60 -1.5", "/set_media_room", "/set_media_room_screen 1.5 2.5 3.5 2 45",
                "/set_music_set 4", "/set_track_name Loop", "/set_track_message \"Hold on\"", "/set_time_trial true");
        // The state written into a fresh class_2487 here must equal the one written after the
        // restart.
        class_2487 saved = state().method_75(new class_2487(), null);
        restart();
        assertEquals(saved, state().method_75(new class_2487(), null));
        assertEquals(7, BodkinBoats.RACE_STATE);
        assertEquals(new class_2338(20, 70, -10), ClientCheckpointTracker.CHECKPOINTS.get(0).pos);
        assertEquals(List.of(new class_2338(20, 70, -10)), BodkinBoatsClient.STARTING_GRID_POSITIONS);
        assertEquals(new class_2338(30, 60, -2), BodkinBoatsClient.MEDIA_ROOM);
        assertEquals(12, clientBrs("globalRecoverY"));
        List<String> out = run("/track");
        assertTrue(printed(out, "Track name: Loop") && printed(out, "Hold on"), out.toString());
    }

    @Test
    void boatColourSurvivesARestart() {
        // 300 is refused. Then 64 128 256 is stored as fractions of 256: 0.25, 0.5 and 1.
        List<String> out = type("/set_boat_color 300 0 0", "/set_boat_color 64 128 256");
        assertTrue(printed(out, "Red must be between 0 and 256") && printed(out, "Color set"), out.toString());
        RgbColor colour = new RgbColor(0.25f, 0.5f, 1f);
        assertEquals(colour, BodkinBoatsClient.BOAT_COLOR.get(game.player().method_5667()));
        // Emptying the client map first means the colour found after the restart must have been
        // sent again from saved data.
        BodkinBoatsClient.BOAT_COLOR.clear();
        restart();
        assertEquals(colour, BodkinBoatsClient.BOAT_COLOR.get(game.player().method_5667()));
    }
}
