package uk.co.pelnonia.bodkin_boats;

import host.game.Game;

import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

/** Starts the program once per test class, in a fresh run folder, as single-player does. */
public abstract class GameTestBase {
    protected static Game game;

    @BeforeAll
    static void startGame() throws Exception {
        game = Game.start(Files.createTempDirectory("bodkin-test"));
    }

    @AfterAll
    static void stopGame() {
        game.stop();
    }

    /** Runs a console line, ticks, and returns the lines printed meanwhile. */
    protected static List<String> run(String line, int ticks) {
        int from = game.lines().size();
        game.run(line);
        game.tick(ticks);
        return game.linesFrom(from);
    }

    protected static List<String> run(String line) {
        return run(line, 5);
    }

    protected static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    /** Ticks (at most max) until the condition holds. */
    protected static boolean tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            game.tick(1);
        }
        return done.getAsBoolean();
    }

    /** The mod's saved track state in the running world. */
    protected static StateSaverAndLoader state() {
        return game.server().method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);
    }

    /** Types "/summon <args>" and returns the entity it made (the newest of that class in the server world). */
    protected static <T extends class_1297> T summon(Class<T> type, String args) {
        run("/summon " + args, 1);
        return game.server().method_30002().entityList().stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElseThrow();
    }

    /** A player without a client joined by typing "add_player <name> [uuid]" (not an operator). */
    protected static class_3222 addPlayer(String name, String uuid) {
        run(("add_player " + name + " " + uuid).strip(), 1);
        return game.server().method_3760().method_14571().stream().filter(p -> p.method_7334().getName().equals(name)).reduce((a, b) -> b).orElseThrow();
    }
}
