/*
 * Checks three things the server does as it ticks. Power-up spawn points spawn Question Marks, and
 * the client receives them. No collectables spawn in time trial, while the Package Delivery track
 * spawns Leads. A warp effect keeps being extended while the boat is off ice, is sent to the other
 * player, and runs out once the boat is on ice. The tests share the server's spawned list and the
 * client tracker, so each clears them before it counts.
 */
package uk.co.pelnonia.bodkin_boats.modes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.track.ClientPowerUpCollectableTracker;
import uk.co.pelnonia.bodkin_boats.track.PowerUpCollectable;

class ServerTickTest extends ModesBase {
    /**
     * The same list object as the server's, so clearing it here clears what the server counts.
     */
    private static final List<PowerUpCollectable> SPAWNED = BodkinBoats.SPAWNED_POWER_UP_COLLECTABLES;

    /**
     * Spawn points persist in the run folder, so they are added only when the world has none. Both
     * lists are then emptied so each test counts from zero. The last tp leaves the player at x 0 z
     * 30, away from both points.
     */
    private static void addSpawns() {
        if (state().powerUpCollectableSpawnPoints.isEmpty()) {
            for (String line : List.of("/gamemode creative", "/tp 3 64 3", "/add_power_up_spawn", "/tp 9 64 3", "/add_power_up_spawn", "/tp 0 64 30")) {
                run(line, 1);
            }
        }
        SPAWNED.clear();
        ClientPowerUpCollectableTracker.POWER_UP_COLLECTABLES.clear();
    }

    @Test
    void spawnPointsGrowQuestionMarksTheClientIsSent() {
        addSpawns();
        // Up to 8000 ticks for both points to spawn; the 300 ticks that follow must not add a
        // third.
        assertTrue(tickUntil(8000, () -> SPAWNED.size() == 2));
        game.tick(300);
        assertEquals(2, SPAWNED.size());
        // Positions are sorted before comparing, since the order in which the points spawned is
        // not fixed.
        assertEquals(List.of(new class_2338(3, 64, 3), new class_2338(9, 64, 3)), SPAWNED.stream().map(c -> c.pos).sorted().toList());
        assertTrue(SPAWNED.stream().allMatch(c -> c.type.equals("Question Mark")));
        assertEquals(2, ClientPowerUpCollectableTracker.POWER_UP_COLLECTABLES.stream().filter(c -> c.type.equals("Question Mark")).count());
    }

    @Test
    void noneGrowInTimeTrialAndPackageDeliveryGrowsLeads() {
        addSpawns();
        run("/set_time_trial true");
        assertEquals(7, BodkinBoats.RACE_STATE);
        SPAWNED.clear(); // drops any spawned while idle before the time trial began
        game.tick(3000);
        assertTrue(SPAWNED.isEmpty());
        run("/set_time_trial false");
        run("/end_race");
        run("/set_track_name \"Package Delivery\"");
        SPAWNED.clear(); // drops any spawned while idle between the two modes
        // The finally puts the track name back to Loop even if an assertion fails, so later tests
        // do not run on Package Delivery.
        try {
            assertTrue(tickUntil(8000, () -> SPAWNED.size() == 2));
            assertTrue(SPAWNED.stream().allMatch(c -> c.type.equals("Lead")));
        } finally {
            run("/set_track_name Loop");
        }
    }

    /** Keeps the player's own boat at x 5, z 5 (y 64) for n ticks, as if driven there. */
    private static void holdBoat(int n) {
        class_1297 boat = game.client().field_1724.method_5854();
        for (int i = 0; i < n; i++) {
            // Resetting the position and velocity every tick keeps the boat over the same block,
            // and that block decides whether warp is extended.
            boat.method_5814(5, 64, 5);
            boat.method_18799(class_243.field_1353);
            game.tick(1);
        }
    }

    @Test
    void warpIsExtendedWhileOffIceAndRebroadcastToAll() {
        joinOther("Other", "", 0, 64, 30);
        run("/tp 5 64 5");
        run("/boat");
        class_2338 at = game.player().method_5854().method_24515();
        // The power-up is spawned on the block the boat occupies, so the boat picks it up within
        // the 3 ticks.
        run("/spawn_power_up WARP " + at.method_10263() + " " + at.method_10264() + " " + at.method_10260(), 3);
        run("press use_power_up", 3);
        holdBoat(200);
        assertTrue(game.player().method_6059(BodkinBoats.WARP_EFFECT));
        // After 200 ticks the effect is still present with at most 10 left, so it has been topped
        // up repeatedly rather than set once.
        assertTrue(game.player().method_6112(BodkinBoats.WARP_EFFECT).method_5584() <= 10);
        assertTrue(printed(game.lines(), "[net] Other <- class_2783[entityId=" + game.player().method_5628() + ", effect=bodkin_boats:warp"));
        // Blue ice at y 62 from x 3 to 7 and z 3 to 7 lies under the held boat at x 5 z 5. Within
        // 15 ticks the warp must be gone.
        run("/fill 3 62 3 7 62 7 blue_ice", 0);
        holdBoat(15);
        assertFalse(game.player().method_6059(BodkinBoats.WARP_EFFECT));
    }
}
