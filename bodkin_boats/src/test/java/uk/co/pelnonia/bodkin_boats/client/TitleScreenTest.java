/*
 * Drives the mod's title screen, which shows the league's menu page in a browser and carries out
 * the operation named in a clicked link. The tests share one game and run in Order annotation
 * order: the first needs the title screen shown at start, and the last quits the program. Each
 * test leaves the world and opens Multiplayer, which brings up the mod's title screen, then clicks
 * links from the page written before all tests.
 */
package uk.co.pelnonia.bodkin_boats.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_429;
import net.minecraft.class_442;
import net.minecraft.class_500;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import servers.StandInServers;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.screens.title_screen.BbTitleScreen;
import uk.co.pelnonia.bodkin_boats.screens.title_screen.TimeTrailConnectScreen;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TitleScreenTest extends GameTestBase {
    /**
     * Path of the menu page on the web server named by the bodkin.web property.
     */
    private static final String MENU = "/bodkin-boats-league/in_game/main_menu.php";

    /** The league's menu page as the web stand-in serves it from the run folder: one link per operation, one elsewhere. */
    @BeforeAll
    static void menuPage() throws Exception {
        // The page holds one link per operation under test and one with an unknown operation. It
        // also has a quit link pointing at another host, which must not be carried out.
        Files.writeString(Files.createDirectories(game.runDir().resolve("web")).resolve("main_menu.html"), """
                <html><head><title>Menu</title></head><body>
                <a href="?operation=options">Options</a> <a href="?operation=connect&amp;ip=127.0.0.1%3A25565&amp;name=Event">Join event</a>
                <a href="?operation=vanilla">Vanilla</a> <a href="?operation=startTtServer&amp;track=Manic+Mine">Time trial</a>
                <a href="?operation=dance">Dance</a> <a href="http://localhost:9/x?operation=quit">Elsewhere</a> <a href="?operation=quit">Quit</a>
                </body></html>""");
    }

    /** Leaves the world and opens Multiplayer from the vanilla title, which the mod swaps for its own. */
    private static BbTitleScreen openModTitle() {
        // Leaving lands on the vanilla title, and Multiplayer then opens the mod's screen while
        // the override is on.
        run("leave", 1);
        assertInstanceOf(class_442.class, game.client().field_1755);
        run("click Multiplayer", 2);
        return assertInstanceOf(BbTitleScreen.class, game.client().field_1755);
    }

    @Test
    @Order(1)
    void titleScreenShowsMenuPageAndActsOnItsOperations() {
        assertTrue(printed(game.lines(), "[screen] BbTitleScreen \"Bodkin Boats\""), game.lines().toString());
        BbTitleScreen title = openModTitle();
        String web = System.getProperty("bodkin.web");
        // The browser's URL is the menu page with version and username query parameters, with
        // username last.
        assertTrue(title.getBrowser().getURL().startsWith(web + MENU + "?version="), title.getBrowser().getURL());
        assertTrue(title.getBrowser().getURL().endsWith("&username=Player"));
        List<String> shown = run("screen", 0);
        assertTrue(shown.containsAll(List.of("[screen]   Menu", "[screen]   [link] Options", "[screen]   [link] Quit")), shown.toString());

        run("click Options", 2);
        assertInstanceOf(class_429.class, game.client().field_1755);
        run("click Done", 2);
        title = assertInstanceOf(BbTitleScreen.class, game.client().field_1755);
        // Returning from Options loads the menu page again; only the part before the query is
        // compared.
        assertEquals(web + MENU, title.getBrowser().getURL().substring(0, (web + MENU).length()));

        // The connect link joins the address in its ip parameter, so afterwards a player exists
        // and no screen is open.
        run("click Join event", 3);
        assertNotNull(game.player());
        assertEquals(null, game.client().field_1755);
    }

    @Test
    @Order(2)
    void vanillaOperationTurnsTheOverrideOff() {
        openModTitle();
        run("click Vanilla", 2);
        // The vanilla operation switches the override off, so the next Multiplayer opens class_500
        // instead of the mod's screen.
        assertFalse(BodkinBoatsClient.OVERRIDE_TITLE_SCREEN);
        assertInstanceOf(class_442.class, game.client().field_1755);
        run("click Multiplayer", 3);
        assertInstanceOf(class_500.class, game.client().field_1755);
        // The flag is restored and the player rejoins, so later tests get the mod's title again.
        BodkinBoatsClient.OVERRIDE_TITLE_SCREEN = true;
        run("rejoin", 2);
    }

    @Test
    @Order(3)
    void timeTrialServerIsStartedPolledUntilOnlineThenJoined() throws Exception {
        openModTitle();
        // With no tt_instance_port.txt in the web folder yet, the click starts an instance for the
        // track (Manic+Mine decoded to Manic Mine) and the title stays open.
        run("click Time trial", 2);
        assertInstanceOf(BbTitleScreen.class, game.client().field_1755);
        assertEquals("Manic Mine", StandInServers.web().startedInstances().getFirst().get("track"));

        int port;
        // A free port is found and closed again, so nothing listens there until the socket below
        // opens.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Files.writeString(game.runDir().resolve("web").resolve("tt_instance_port.txt"), port + "\n");
        // Once the port file exists, the same click opens the connect screen instead.
        run("click Time trial", 2);
        assertInstanceOf(TimeTrailConnectScreen.class, game.client().field_1755);
        // For 130 ticks with nothing listening, the screen shows 2 and no countdown.
        List<String> offline = run("wait 130", 0);
        assertTrue(printed(offline, "[screen]   2") && !printed(offline, "Connecting in"), offline.toString());

        try (ServerSocket ttServer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            // Once a socket listens on the port, the countdown appears within 70 ticks, and the
            // player has joined within 100 more.
            List<String> online = run("wait 70", 0);
            assertTrue(printed(online, "Connecting in: "), online.toString());
            assertEquals(null, game.player());
            run("wait 100", 2);
            assertNotNull(game.player());
        }
    }

    @Test
    @Order(4)
    void foreignAndUnknownOperationsAreNotCarriedOutAndQuitEndsTheProgram() {
        BbTitleScreen title = openModTitle();
        // An unknown operation causes no error and leaves a URL without any operation in it.
        List<String> unknown = run("click Dance", 2);
        assertFalse(printed(unknown, "[error]"), unknown.toString());
        assertFalse(title.getBrowser().getURL().contains("operation"));

        // The link to another host is only navigated to: the browser holds its URL and the quit in
        // it is not carried out.
        run("click Elsewhere", 2);
        assertEquals("http://localhost:9/x?operation=quit", title.getBrowser().getURL());
        assertTrue(game.isRunning());

        // Escape and Multiplayer bring back the mod's title, whose Quit link stops the game and
        // prints "[game] stopped".
        run("escape", 1);
        run("click Multiplayer", 2);
        List<String> quit = run("click Quit", 2);
        assertFalse(game.isRunning());
        assertTrue(printed(quit, "[game] stopped"), quit.toString());
    }
}
