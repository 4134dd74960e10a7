package uk.co.pelnonia.bodkin_boats.mechanics;

import org.junit.jupiter.api.AfterAll;

import net.minecraft.class_1690;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;

/** Helpers of the boat-mechanics tests: a floor under a new boat, and paddle inputs as the game's client input handling sets them. */
abstract class MechanicsBase extends GameTestBase {
    @AfterAll
    static void leaveNoRecovery() {
        reset();
    }

    static void reset() {
        BodkinBoats.RACE_STATE = -1;
        BodkinBoatsClient.RACE_STATE = -1;
        BodkinBoatsClient.LAST_ON_ICE_POS = new class_243(0, 0, 0);
        BrsHandler.selfClear();
        if (game.player() != null) {
            game.player().method_29239();
        }
        game.tick(2);
    }

    /** A 5x5 floor of the block at height y around x, z (in the server world, which the client shows). */
    static void floor(int x, int y, int z, class_2248 block) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                game.server().method_30002().method_8501(new class_2338(x + dx, y, z + dz), block.method_9564());
            }
        }
    }

    /** The player goes to x 64 z, types the boat command: the client's own boat, at rest (the stand-in world has no collision). */
    static class_1690 boatAt(int x, int z, String command) {
        run("/gamemode creative");
        run("/tp " + x + " 64 " + z);
        run(command, 2);
        myBoat().method_18800(0, 0, 0);
        return myBoat();
    }

    static class_1690 myBoat() {
        return (class_1690) game.client().field_1724.method_5854();
    }

    static class_1690 serverBoat() {
        return (class_1690) game.player().method_5854();
    }

    /** Paddle inputs for n ticks, set each tick through the boat's setInputs as the game's client does. */
    static void drive(int ticks, boolean left, boolean right, boolean forward, boolean back) {
        for (int i = 0; i < ticks; i++) {
            myBoat().setInputs(left, right, forward, back);
            game.tick(1);
        }
    }

    static double horizontal(class_1690 boat) {
        return Math.hypot(boat.method_18798().field_1352, boat.method_18798().field_1350);
    }
}
