/*
 * Checks the keys pressed by mobs riding boats, read through BoatEntityAccess as a four-character
 * string such as F--R. A villager holds right on every tick and forward only on some. A skeleton
 * without trained buckets drives forward only when a player is in range. A zombie steers along an
 * ice lane and presses nothing off it.
 */
package uk.co.pelnonia.bodkin_boats.modes;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.api.Test;

import net.minecraft.class_1690;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.UseEvToBucket;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

class MobBoatsTest extends ModesBase {
    /** Forward, back, left, right as the boat was last steered. */
    private static String keys(class_1690 boat) {
        BoatEntityAccess a = (BoatEntityAccess) boat;
        return (a.getPressingForward() ? "F" : "-") + (a.getPressingBack() ? "B" : "-") + (a.getPressingLeft() ? "L" : "-") + (a.getPressingRight() ? "R" : "-");
    }

    @Test
    void villagerDrivesForwardAtRandomWhileTurningRight() {
        class_1690 boat = mobInBoat("villager", 500.5, 64, 500.5);
        boolean forward = false, coasting = false;
        for (int i = 0; i < 60; i++) {
            game.tick(1);
            // Right is held on every tick; only forward varies.
            assertTrue(keys(boat).endsWith("--R"), keys(boat));
            forward |= keys(boat).startsWith("F");
            coasting |= keys(boat).startsWith("-");
        }
        // Over 60 ticks, both forward and coasting ticks must occur.
        assertTrue(forward && coasting);
        assertFalse(boat.method_31481());
    }

    @Test
    void skeletonWithoutItsTrainedTableOnlyDrivesForwardAtAPlayerInRange() {
        assertNull(UseEvToBucket.BUCKETS);
        joinOther("Other", "", 600, 64, 650);
        class_1690 near = mobInBoat("skeleton", 600.5, 64, 600.5);
        class_1690 far = mobInBoat("skeleton", 600.5, 64, 900.5);
        assertEquals("F---", keys(near));
        // The skeleton at z 900.5 is 250 blocks from the other player and presses nothing.
        assertEquals("----", keys(far));
    }

    @Test
    void zombieTurnsTowardsItsPathAlongAnIceLaneAndIdlesWithoutOne() {
        run("/fill 695 63 699 715 63 701 ice");
        joinOther("Other", "", 710.5, 64, 700.5);
        class_1690 onIce = mobInBoat("zombie", 700.5, 64, 700.5);
        class_1690 offIce = mobInBoat("zombie", 700.5, 64, 800.5);
        // On the ice lane, with a player 10 blocks off along x, the zombie holds only left.
        assertEquals("--L-", keys(onIce));
        assertEquals("----", keys(offIce));
    }
}
