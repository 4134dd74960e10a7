package uk.co.pelnonia.bodkin_boats.authoring;

import java.util.List;

import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;

/** Helpers for the authoring tests: the saved track state, typing several lines, the client's BRS data. */
abstract class AuthoringTestBase extends GameTestBase {
    /** Types the lines one after another and returns everything printed. */
    static List<String> type(String... lines) {
        int from = game.lines().size();
        for (String line : lines) {
            run(line);
        }
        return game.linesFrom(from);
    }

    /** A private field of the client's BRS handler (what the last BRS payload set). */
    static Object clientBrs(String field) throws ReflectiveOperationException {
        var f = BrsHandler.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }
}
