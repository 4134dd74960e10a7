/*
 * Plays the nine-hole script through once, with the game started under Forhead's UUID. The test
 * types a short track on an ice strip and starts a one-lap race with music set 9. The block at 584
 * 61 1200 is expected to be set at state 5. The player then gets out of the boat and walks forward
 * until the race reaches state 6 at the trigger spot. After that the block clears, the race
 * reaches state 3 with the player back in a boat, and it finally returns to state 0.
 */
package uk.co.pelnonia.bodkin_boats.modes;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.game.Game;
import net.minecraft.class_1294;
import net.minecraft.class_1690;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;

/** The nine-hole script, played by Forhead at the keyboard (as JAVA_OPTS=-Dbodkin.uuid=<Forhead's UUID> ./run.sh starts it). */
class NineHoleTest extends ModesBase {
    @BeforeAll
    static void startGame() throws Exception {
        // The property must be in place while Game.start runs. The finally clears it even if start
        // throws, so test classes started later in the same JVM do not see it.
        System.setProperty("bodkin.uuid", BodkinBoats.FORHEAD_UUID.toString());
        try {
            game = Game.start(Files.createTempDirectory("bodkin-test"));
        } finally {
            System.clearProperty("bodkin.uuid");
        }
    }

    @Test
    void forheadWalksToHisSpotTheHoleOpensAndTheRaceStartsWithHimInABoat() {
        for (String line : List.of("/gamemode creative", "/fill 575 55 1185 591 55 1260 ice", "/tp 583 56 1200", "/add_starting_grid_position",
                "/tp 583 56 1220", "/add_checkpoint 1 5", "/tp 583 56 1235", "/add_checkpoint 2 5", "/tp 583 56 1250", "/add_checkpoint 3 5",
                "/set_music_set 9")) {
            run(line, 2);
        }
        // TO_GO ticks take a race with three checkpoints from /start_race to Go.
        run("/start_race 1", TO_GO);
        assertEquals(5, BodkinBoats.RACE_STATE);
        assertEquals(class_2246.field_10033, world().method_8320(new class_2338(584, 61, 1200)).method_26204());
        // Sneaking puts the player out of the boat, so the next steps walk on foot.
        run("press sneak", 2);
        assertNull(game.player().method_5854());
        game.run("hold forward");
        // Walking forward must reach state 6 within 100 ticks; the message reports where the
        // player stood if it did not.
        assertTrue(tickUntil(100, () -> BodkinBoats.RACE_STATE == 6), "walked to " + game.player().method_19538());
        game.run("release forward");
        assertTrue(game.player().method_19538().method_1022(BodkinBoats.OPEN_NINE_HOLE_TRIGGER_POS) < 2);
        assertTrue(game.player().method_6059(class_1294.field_5909));
        // The block must have cleared 40 ticks after the trigger, and after 80 more the race is at
        // state 3 with the player riding a boat.
        game.tick(40);
        assertTrue(world().method_8320(new class_2338(584, 61, 1200)).method_26215());
        game.tick(80);
        assertEquals(3, BodkinBoats.RACE_STATE);
        assertInstanceOf(class_1690.class, game.player().method_5854());
        assertTrue(tickUntil(80, () -> BodkinBoats.RACE_STATE == 0));
    }
}
