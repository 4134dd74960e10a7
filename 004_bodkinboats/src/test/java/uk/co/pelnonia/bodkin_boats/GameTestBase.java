package uk.co.pelnonia.bodkin_boats;

import host.game.Game;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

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
}
