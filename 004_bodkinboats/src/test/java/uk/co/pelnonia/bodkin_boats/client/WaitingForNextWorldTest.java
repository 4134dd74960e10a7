package uk.co.pelnonia.bodkin_boats.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_419;
import net.minecraft.class_442;
import org.junit.jupiter.api.Test;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.screens.title_screen.WaitingForNextWorldScreen;

class WaitingForNextWorldTest extends GameTestBase {
    /** What the game does when the server kicks the player: leave the world for the disconnected screen. */
    private static void kicked(String reason) {
        game.client().method_56134(new class_419(new class_442(), class_2561.method_30163("Disconnected"), class_2561.method_30163(reason)));
        game.tick(1);
    }

    @Test
    void kickForNextWorldWaitsForEventIpThenJoinsIt() throws Exception {
        List<String> refused = run("/close_for_next_server");
        assertTrue(printed(refused, "Can't in single player"), refused.toString());
        assertNotNull(game.player());

        kicked("Server closed");
        assertInstanceOf(class_419.class, game.client().field_1755);
        run("rejoin", 2);

        kicked("next");
        assertInstanceOf(WaitingForNextWorldScreen.class, game.client().field_1755);
        List<String> waiting = run("wait 280", 0);
        assertTrue(printed(waiting, "Waiting for the next track..."), waiting.toString());
        assertInstanceOf(WaitingForNextWorldScreen.class, game.client().field_1755);
        assertNull(game.player());

        // The next world's dedicated server announces its address, as it does at start-up.
        HttpURLConnection update = (HttpURLConnection) URI.create(System.getProperty("bodkin.web")
                + "/bodkinBoats/update_event_info.php?password=x&time=KEEP&ip=127.0.0.1:25566&version=1").toURL().openConnection();
        assertEquals(200, update.getResponseCode());
        run("wait 150", 0);
        assertInstanceOf(WaitingForNextWorldScreen.class, game.client().field_1755);
        run("wait 60", 2);
        assertNotNull(game.player());
        assertNull(game.client().field_1755);
    }
}
