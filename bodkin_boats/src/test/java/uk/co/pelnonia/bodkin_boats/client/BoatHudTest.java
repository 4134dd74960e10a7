/*
 * Checks the boat HUD in two ways. The speed readout must be computed from the boat's velocity,
 * and the ready-check list must show each player's status until the check ends.
 */
package uk.co.pelnonia.bodkin_boats.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1690;
import org.junit.jupiter.api.Test;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;

class BoatHudTest extends GameTestBase {
    @Test
    void boatHudShowsSpeedFromTheBoatsVelocity() {
        // Before boarding, no HUD line carries a speed.
        assertFalse(printed(game.client().getLastHudText(), " kph"));
        run("/boat", 10);
        class_1690 boat = (class_1690) game.client().field_1724.method_5854();
        List<String> hud = game.client().getLastHudText();
        // Speed is the velocity vector's length times 71.8, rounded: a length of 0.5 gives 35.9,
        // shown as 36 kph.
        assertTrue(hud.contains(Math.round(boat.method_18798().method_1033() * 71.8) + " kph"), hud.toString());
    }

    @Test
    void readyCheckListsPlayersUntilItEnds() {
        List<String> refused = run("/ready");
        assertTrue(printed(refused, "Not doing a ready check currently"), refused.toString());
        // A second player in spectator mode is listed as not participating.
        addPlayer("Other", "");
        run("as Other /spectator");
        run("/start_ready_check");
        assertTrue(BodkinBoatsClient.DOING_READY_CHECK);
        List<String> check = run("hud", 0);
        assertTrue(check.contains("[hud] Ready check, type /ready to ready up") && check.contains("[hud] Player:")
                && check.contains("[hud] Not ready"), check.toString());
        assertTrue(check.contains("[hud] Other:") && check.contains("[hud] Not participating - spectator"), check.toString());
        run("/ready");
        assertTrue(game.client().getLastHudText().contains("Ready"), game.client().getLastHudText().toString());
        run("/end_ready_check");
        assertFalse(BodkinBoatsClient.DOING_READY_CHECK);
        assertFalse(printed(game.client().getLastHudText(), "Ready check"));
        // The extra player is removed so the game has one player again.
        run("remove_player Other");
    }
}
