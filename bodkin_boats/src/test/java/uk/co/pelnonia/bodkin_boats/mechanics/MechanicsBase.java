package uk.co.pelnonia.bodkin_boats.mechanics;

import org.junit.jupiter.api.AfterAll;

import net.minecraft.class_1690;
import net.minecraft.class_243;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;

/** Helpers of the boat-mechanics tests: a floor typed with /fill, and the movement keys held as a person holds them. */
abstract class MechanicsBase extends GameTestBase {
    @AfterAll
    static void leaveNoRecovery() {
        reset();
    }

    static void reset() {
        for (String key : new String[] {"forward", "back", "left", "right"}) {
            game.run("release " + key);
        }
        BodkinBoats.RACE_STATE = -1;
        BodkinBoatsClient.RACE_STATE = -1;
        BodkinBoatsClient.LAST_ON_ICE_POS = new class_243(0, 0, 0);
        BrsHandler.selfClear();
        if (game.player() != null) {
            game.player().method_29239();
        }
        game.tick(2);
    }

    /** A 5x5 floor of the block at height y around x, z. */
    static void floor(int x, int y, int z, String block) {
        run("/fill " + (x - 2) + " " + y + " " + (z - 2) + " " + (x + 2) + " " + y + " " + (z + 2) + " " + block);
    }

    /** The player goes to x 64 z and types the boat command: the client's own boat, resting on the ground. */
    static class_1690 boatAt(int x, int z, String command) {
        run("/gamemode creative");
        run("/tp " + x + " 64 " + z);
        run(command, 2);
        for (int i = 0; i < 40 && !myBoat().method_24828(); i++) {
            game.tick(1);
        }
        return myBoat();
    }

    static class_1690 myBoat() {
        return (class_1690) game.client().field_1724.method_5854();
    }

    static class_1690 serverBoat() {
        return (class_1690) game.player().method_5854();
    }

    /** Holds the keys for n ticks, then lets them go (the boat takes them the tick after the rider reads them). */
    static void drive(int ticks, String... keys) {
        for (String key : keys) {
            game.run("hold " + key);
        }
        game.tick(ticks);
        for (String key : keys) {
            game.run("release " + key);
        }
    }

    static double horizontal(class_1690 boat) {
        return Math.hypot(boat.method_18798().field_1352, boat.method_18798().field_1350);
    }
}
