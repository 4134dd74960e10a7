package uk.co.pelnonia.bodkin_boats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TrackAuthoringTest extends GameTestBase {
    @Test
    void addCheckpointNeedsCreativeAndStoresIt() {
        run("/gamemode adventure");
        List<String> refused = run("/add_checkpoint 1 5");
        assertTrue(!printed(refused, "Added checkpoint"), refused.toString());
        run("/gamemode creative");
        List<String> added = run("/add_checkpoint 1 5");
        assertTrue(printed(added, "Added checkpoint 1"), added.toString());
        StateSaverAndLoader state = game.server().method_30002().method_17983().method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);
        assertEquals(1, state.checkpoints.size());
    }
}
