/*
 * Builds one-layer ice floors at height 99 with /fill, then checks boat pathfinding and the track
 * raycast on them. Both tests share the one game that GameTestBase starts for the class. They work
 * in separate areas, near the origin and along x = 50, so neither changes the other's blocks.
 */
package uk.co.pelnonia.bodkin_boats.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1690;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import org.junit.jupiter.api.Test;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.ai.world_data.GetWorldData;
import uk.co.pelnonia.bodkin_boats.ai.world_data.GetWorldDataCache;
import uk.co.pelnonia.bodkin_boats.ai.world_data.GetWorldDataFromWorld;
import uk.co.pelnonia.bodkin_boats.blocks.BodkinBoatBlocks;

class BoatPathAndRaycastTest extends GameTestBase {
    private static final class_2248 ICE = BodkinBoatBlocks.ORANGE_ICE_BLOCK.block;
    private static final String ICE_ID = "bodkin_boats:orange_ice";

    private static void fill(int x0, int x1, int y, int z0, int z1, String block) {
        run("/fill " + x0 + " " + y + " " + z0 + " " + x1 + " " + y + " " + z1 + " " + block);
    }

    @Test
    void pathGoesRoundAGapOnIceWithBoatClearance() {
        // The game's block tags: ice, and air.
        class_3481.field_15467.add(ICE);
        class_3481.field_51989.add(class_2246.field_10124);
        class_3218 world = game.server().method_30002();
        // A 9 by 9 floor from -1 to 7 on x and z. Clearing x = 3 for z from -1 to 4 leaves ice
        // across the gap only at z 5 to 7.
        fill(-1, 7, 99, -1, 7, ICE_ID);
        fill(3, 3, 99, -1, 4, "air");
        class_1690 boat = new class_1690(world, 0.5, 100, 0.5);
        class_2338 target = new class_2338(6, 100, 0);

        List<class_2338> path = BbPathfinding.getPathTo(boat, target);
        assertEquals(new class_2338(0, 100, 0), path.getFirst());
        assertEquals(target, path.getLast());
        for (int i = 1; i < path.size(); i++) {
            class_2338 a = path.get(i - 1);
            class_2338 b = path.get(i);
            assertTrue(Math.abs(a.method_10263() - b.method_10263()) <= 1 && Math.abs(a.method_10260() - b.method_10260()) <= 1 && b.method_10264() == 100, path.toString());
            // Besides the cleared column, x 2 and 4 and z 5 must also be avoided, so the path
            // keeps a block of clearance and must cross at z 6 or 7.
            assertFalse(b.method_10263() >= 2 && b.method_10263() <= 4 && b.method_10260() <= 5, path.toString());
        }
        assertTrue(path.stream().anyMatch(p -> p.method_10260() == 6), path.toString());
        // A second request for the same target gives back the very same list.
        assertSame(path, BbPathfinding.getPathTo(boat, target));

        // (20, 100, 20) is off the floor, so there is no path. After the failed search, PATHS has
        // no entry under the boat's key.
        assertNull(BbPathfinding.getPathTo(boat, new class_2338(20, 100, 20)));
        assertFalse(BbPathfinding.PATHS.containsKey(boat.method_5628()));
    }

    @Test
    void raycastStopsAtTheFirstNonTrackBlock() {
        class_3218 world = game.server().method_30002();
        fill(50, 50, 99, 0, 20, ICE_ID);
        fill(50, 50, 99, 5, 5, "bodkin_boats:grey_ice");
        GetWorldDataFromWorld view = new GetWorldDataFromWorld(world);
        class_2338 start = new class_2338(50, 100, 0);

        // The strip is one block wide, running along z from 0 to 20, with grey ice at z 5. Angle 0
        // runs along +z, so the ray stops at 5, and raycast01 gives 5 / 10 = 0.5.
        assertEquals(5, GetWorldData.raycast(view, start, 0, 10));
        assertEquals(0.5f, GetWorldData.raycast01(view, start, 0, 10));
        // With a limit of 4 nothing is hit, so raycast returns the limit but raycast01 returns 0.
        // At 90 degrees the next block is off the strip, which gives 1.
        assertEquals(4, GetWorldData.raycast(view, start, 0, 4));
        assertEquals(0.0f, GetWorldData.raycast01(view, start, 0, 4));
        assertEquals(1, GetWorldData.raycast(view, start, 90, 10));

        // A block above the floor at z 2 also stops the ray. The cached view, built after that
        // block was placed, agrees.
        fill(50, 50, 100, 2, 2, ICE_ID);
        assertEquals(2, GetWorldData.raycast(view, start, 0, 10));
        assertEquals(2, GetWorldData.raycast(new GetWorldDataCache(world, 45, -5, 55, 25, 100), start, 0, 10));
    }
}
