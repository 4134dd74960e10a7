package uk.co.pelnonia.bodkin_boats.modes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;


import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.Wire;

/** Helpers of the mode and mob tests: a typed-in track, client-less extra players, and the payloads the server sent. */
abstract class ModesBase extends GameTestBase {
    /** Ticks from /start_race to Go with three checkpoints. */
    static final int TO_GO = 850;
    private static final List<String> EXTRA = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void tap() throws Exception {
        Wire.tap();
    }

    @AfterEach
    void idle() {
        run("/end_race");
        EXTRA.forEach(name -> run("remove_player " + name, 1));
        EXTRA.clear();
    }

    static class_3218 world() {
        return game.server().method_30002();
    }

    static Stream<class_1297> entities() {
        return world().entityList().stream();
    }

    static <T> List<T> sent(class_3222 to, Class<T> type) {
        return Wire.sent(to, type);
    }

    /** Checkpoints 1-3 along +x and one grid slot at x 5 (the red half of a pitch); once per run folder. */
    static void buildTrack() {
        if (!state().checkpoints.isEmpty()) {
            return;
        }
        for (String line : List.of("/gamemode creative", "/tp 20 64 0", "/add_checkpoint 1 5", "/tp 40 64 0",
                "/add_checkpoint 2 5", "/tp 60 64 0", "/add_checkpoint 3 5", "/tp 5 64 0", "/add_starting_grid_position")) {
            run(line, 2);
        }
    }

    /** A second, client-less player typed in ("add_player", uuid may be "") and teleported to x y z (removed after the test). */
    static class_3222 joinOther(String name, String uuid, double x, double y, double z) {
        class_3222 other = addPlayer(name, uuid);
        EXTRA.add(name);
        run("/tp " + name + " " + x + " " + y + " " + z, 1);
        return other;
    }

    /** That player types /boat: a boat where it stands, which it rides. */
    static class_1690 inBoat(class_3222 rider) {
        run("as " + rider.method_7334().getName() + " /boat", 1);
        return (class_1690) rider.method_5854();
    }

    /** A boat summoned at x y z with a mob of that type in it ("/summon boat x y z {Passengers:[{id:..}]}"). */
    static class_1690 mobInBoat(String mob, double x, double y, double z) {
        return summon(class_1690.class, "boat " + x + " " + y + " " + z + " {Passengers:[{id:\"" + mob + "\"}]}");
    }
}
