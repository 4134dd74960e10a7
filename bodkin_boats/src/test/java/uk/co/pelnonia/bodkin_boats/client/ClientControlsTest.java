/*
 * Exercises client key bindings and screens: power-up and horn keys in a boat, camera switching on
 * boarding and leaving, and the buttons of the time-trial completed screen. The tests share one
 * game and run in Order annotation order rather than declaration order, so the camera test runs
 * first. The two tests that enable time trial switch it off and end the race afterwards.
 */
package uk.co.pelnonia.bodkin_boats.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import boatcam.config.BoatCamConfig;
import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_5498;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.screens.time_trial.TimeTrialCompletedScreen;
import uk.co.pelnonia.bodkin_boats.screens.title_screen.BbTitleScreen;
import uk.co.pelnonia.bodkin_boats.track.ClientEquippedPowerUpHandler;
import uk.co.pelnonia.bodkin_boats.track.HonkData;
import uk.co.pelnonia.bodkin_boats.track.HornHandler;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientControlsTest extends GameTestBase {
    @Test
    @Order(2)
    void powerUpAndHornKeysActInABoat() {
        run("/boat");
        // This press happens with nothing equipped; after that, the given wind charge is used up
        // by the next press.
        run("press use_power_up");
        run("/give_power_up wind_charge");
        assertEquals(PowerUpType.WIND_CHARGE, ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP);
        run("press use_power_up");
        assertNull(ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP);

        // Horn data is keyed by the boat's entity id, taken from the client player's vehicle.
        int boatId = game.client().field_1724.method_5854().method_5628();
        // Holding the horn for 160 ticks pushes the bar past 750 and brings up the HUD warning.
        // Forty ticks after release, the flag is off and the warning is gone.
        run("hold use_horn", 160);
        HonkData honk = HornHandler.HORN_PER_BOAT_ID.get(boatId);
        assertTrue(honk.honkPressed && honk.honkBar > 750, "bar " + honk.honkBar);
        assertTrue(run("hud", 0).contains("[hud] You have honked soo much your car has stopped working"));
        run("release use_horn", 40);
        assertFalse(honk.honkPressed);
        assertFalse(printed(run("hud", 0), "honked soo much"));
    }

    @Test
    @Order(1)
    void boardingSwitchesToBoatCameraAndLeavingSwitchesBack() {
        // Boat mode is forced off first, so the check after /reset shows that boarding turned it
        // on.
        if (BoatCamConfig.getConfig().isBoatMode()) {
            BoatCamConfig.getConfig().toggleBoatMode();
        }
        run("/gamemode creative");
        run("/add_starting_grid_position");
        run("/set_time_trial true");
        // With a grid position and time trial on, /reset seats the player in a boat with
        // perspective field_26665 and boat mode on.
        run("/reset");
        assertEquals(class_5498.field_26665, game.client().field_1690.method_31044());
        assertTrue(BoatCamConfig.getConfig().isBoatMode());
        // Going to spectator leaves the vehicle and switches the perspective to field_26664.
        run("/spectator");
        assertNull(game.client().field_1724.method_5854());
        assertEquals(class_5498.field_26664, game.client().field_1690.method_31044());
        // Time trial is turned off and the race ended, so later tests start without a race.
        run("/gamemode creative");
        run("/set_time_trial false");
        run("/end_race");
    }

    @Test
    @Order(3)
    void timeTrialCompletedButtonsPlayAgainOrLeave() {
        run("/gamemode creative");
        run("/add_starting_grid_position");
        run("/set_time_trial true");
        run("/reset");
        // The first boat is kept to show that Play Again seats the player in a different boat.
        class_1297 firstBoat = game.player().method_5854();
        // The checkpoint tracker opens this screen when a time-trial lap is completed.
        game.client().method_1507(new TimeTrialCompletedScreen());
        game.tick(1);
        List<String> shown = run("screen", 0);
        assertTrue(shown.contains("[screen]   [Play Again]") && shown.contains("[screen]   [Main Menu]"), shown.toString());
        run("click Play Again");
        assertNull(game.client().field_1755);
        assertInstanceOf(class_1690.class, game.player().method_5854());
        assertNotEquals(firstBoat, game.player().method_5854());

        game.client().method_1507(new TimeTrialCompletedScreen());
        // Main Menu leaves the world, so there is no player and the mod's title screen is open.
        // Rejoin brings the player back for the cleanup commands.
        run("click Main Menu", 2);
        assertInstanceOf(BbTitleScreen.class, game.client().field_1755);
        assertNull(game.player());
        run("rejoin", 2);
        run("/gamemode creative");
        run("/set_time_trial false");
        run("/end_race");
    }
}
