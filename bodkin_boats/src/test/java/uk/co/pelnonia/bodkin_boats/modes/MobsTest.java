/*
 * Tests the mod's mobs: power-ups that release blazes, turtles and vexes, their hits on other
 * racers and the shield and ghost effects that block them, leashed mobs, an enderman's wandering,
 * a dragon and a golem chasing boat riders, and mixin changes to explosions, peaceful spawning and
 * zombie attributes. After each test, every non-player entity is removed and CHECKPOINTS_REACHED
 * is cleared, so neither mobs nor leader data carry over. usePowerUp spawns a power-up at the
 * player's boat and presses the use key, as a player would.
 */
package uk.co.pelnonia.bodkin_boats.modes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1304;
import net.minecraft.class_1439;
import net.minecraft.class_1481;
import net.minecraft.class_1531;
import net.minecraft.class_1510;
import net.minecraft.class_1521;
import net.minecraft.class_1541;
import net.minecraft.class_1545;
import net.minecraft.class_1560;
import net.minecraft.class_1634;
import net.minecraft.class_1642;
import net.minecraft.class_1690;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_274;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.entities.ender_dragon.BbEnderDragonPhase;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;
import uk.co.pelnonia.bodkin_boats.track.CheckpointReachedKeyModel;

class MobsTest extends ModesBase {
    @AfterEach
    void clearMobs() {
        entities().filter(e -> !(e instanceof class_3222)).forEach(class_1297::method_31472);
        BodkinBoats.CHECKPOINTS_REACHED.clear();
    }

    private static class_3222 other(double x, double y, double z) {
        return joinOther("Other", "", x, y, z);
    }

    /** Picks up a power-up spawned where the player's boat is and uses it, as the player does. */
    private static class_1690 usePowerUp(String type) {
        run("/tp 5 64 5");
        run("/boat");
        class_1690 boat = (class_1690) game.player().method_5854();
        class_2338 at = boat.method_24515();
        // The power-up is spawned at the boat's block, so the boat picks it up during the 3 ticks.
        run("/spawn_power_up " + type + " " + at.method_10263() + " " + at.method_10264() + " " + at.method_10260(), 3);
        run("press use_power_up", 3);
        return boat;
    }

    private static <T extends class_1297> T only(Class<T> type) {
        // Returns the first entity of the type and throws if there is none.
        return entities().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void blazePowerUpInvertsTheNextRacerItReachesThenGoes() {
        usePowerUp("BLAZE");
        class_1545 blaze = only(class_1545.class);
        // The other player is placed exactly where the blaze is.
        class_3222 other = other(blaze.method_23317(), blaze.method_23318(), blaze.method_23321());
        game.tick(5);
        // No inversion after 5 ticks; within 30 the blaze reaches the player, leaves 100 ticks of
        // inversion (within 2) and is gone, while the user is spared.
        assertFalse(other.method_6059(BodkinBoats.INVERSION_EFFECT));
        assertTrue(tickUntil(30, blaze::method_31481));
        assertEquals(100, other.method_6112(BodkinBoats.INVERSION_EFFECT).method_5584(), 2);
        assertFalse(game.player().method_6059(BodkinBoats.INVERSION_EFFECT));
    }

    @Test
    void turtlePowerUpSpinsOutTheNextRacerItReachesThenGoes() {
        usePowerUp("TURTLE");
        class_1481 turtle = only(class_1481.class);
        class_3222 other = other(turtle.method_23317(), turtle.method_23318(), turtle.method_23321());
        assertTrue(tickUntil(30, turtle::method_31481));
        // Exactly one spin-out goes to the other player, and none to the user.
        assertEquals(1, sent(other, SpinOutPayload.class).size());
        assertTrue(sent(game.player(), SpinOutPayload.class).isEmpty());
    }

    @Test
    void shieldAndGhostGuardAgainstBlazesAndTurtlesAndSlitherHitsSpewScore() {
        class_3222 shielded = joinOther("Shielded", "", 100, 64, 0);
        run("/effect give Shielded bodkin_boats:shield 5");
        class_1545 blaze = summon(class_1545.class, "blaze 100.0 64 1.0");
        class_3222 ghost = joinOther("Ghost", "", 200, 64, 0);
        run("/effect give Ghost bodkin_boats:ghost 5");
        class_1481 turtle = summon(class_1481.class, "turtle 200.0 64 1.0");
        game.tick(25);
        // The blaze beside the shielded player is used up without inverting; the turtle beside the
        // ghost stays and sends no spin-out.
        assertTrue(blaze.method_31481());
        assertFalse(shielded.method_6059(BodkinBoats.INVERSION_EFFECT));
        assertFalse(turtle.method_31481());
        assertTrue(sent(ghost, SpinOutPayload.class).isEmpty());

        // A dummy score objective, with the ghost player's score set to 300.
        class_266 score = game.server().method_3845().method_1168("score", class_274.method_37270("dummy"), class_2561.method_30163("score"), class_274.class_275.field_1472, false, null);
        game.server().method_3845().method_1180(ghost, score).method_55410(300);
        // In race state 10, clearing the ghost lets the turtle hit: it is removed, the score falls
        // by 32 to 268, and 16 orbs of 2 each, 32 in all, land within 5 blocks.
        BodkinBoats.RACE_STATE = 10;
        BodkinBoats.RACE_STATE_TIMESTAMP = NtpTimeSync.getTrueTime();
        run("/effect clear Ghost bodkin_boats:ghost", 1);
        assertTrue(turtle.method_31481());
        assertEquals(268, game.server().method_3845().method_1180(ghost, score).method_55409());
        assertEquals(16, entities().filter(e -> e instanceof class_1303 orb && orb.getExperienceAmount() == 2 && orb.method_5739(ghost) < 5).count());

        class_1545 old = summon(class_1545.class, "blaze 300 64 300");
        // At an age of 1200 ticks, the blaze is removed on the next tick.
        old.field_6012 = 1200;
        game.tick(1);
        assertTrue(old.method_31481());
    }

    @Test
    void leashedBlazesAndTurtlesFollowTheirHolderSpareItAndReachFurther() {
        class_3222 holder = other(0, 64, 100);
        class_1481 turtle = summon(class_1481.class, "turtle 10.0 64 100.0");
        turtle.method_60964(holder, true);
        game.tick(1);
        // The turtle 10 blocks from its holder moves 3 blocks, 30% of the gap, to x 7; its y is
        // expected at 64.6 less 0.08.
        assertEquals(7, turtle.method_23317(), 1e-6);
        assertEquals(64.6 - 0.08, turtle.method_23318(), 1e-6, "lifted 30% of the gap, then it falls");

        class_1545 spared = summon(class_1545.class, "blaze 0.0 64 98.5");
        spared.method_60964(holder, true);
        class_1531 stand = summon(class_1531.class, "armor_stand 50.0 64 100.0");
        class_1545 reaching = summon(class_1545.class, "blaze 50.0 64 98.5");
        reaching.method_60964(stand, true);
        class_3222 near = joinOther("Near", "", 53.5, 64, 98.5);
        game.tick(25);
        // A blaze leashed to a player stays put and does not invert its holder.
        assertEquals(new class_243(0, 64, 98.5), spared.method_19538());
        assertFalse(spared.method_31481() || holder.method_6059(BodkinBoats.INVERSION_EFFECT));
        // A blaze leashed to an armor stand reaches the player 3.5 blocks off, inverts them and is
        // gone.
        assertTrue(near.method_6059(BodkinBoats.INVERSION_EFFECT) && reaching.method_31481());
    }

    @Test
    void endermanWandersOnlyToIceOverTheMarkedBlock() {
        run("/fill 0 63 284 16 63 316 ice");
        // The ice lies over a layer of the block shown; the enderman on it must start moving, then
        // stop inside the ice area, while the one at x 40 never moves.
        run("/fill 0 62 284 16 62 316 block.field_10471");
        class_1560 enderman = summon(class_1560.class, "enderman 0 64 300");
        class_1560 offIce = summon(class_1560.class, "enderman 40 64 300");
        assertTrue(tickUntil(1200, () -> enderman.method_18798().method_1027() > 0));
        assertTrue(tickUntil(200, () -> enderman.method_18798().method_1027() == 0));
        class_2338 at = enderman.method_24515();
        assertTrue(at.method_10263() >= 0 && at.method_10263() <= 16 && at.method_10260() >= 284 && at.method_10260() <= 316, at.toString());
        assertEquals(new class_243(40.5, 64, 300.5), offIce.method_19538());
    }

    @Test
    void enderDragonHarriesBoatRidersInItsBoxesAndTakesNoDamage() {
        class_3222 rider = other(55, 70, 0);
        class_1690 boat = inBoat(rider);
        class_1510 dragon = summon(class_1510.class, "ender_dragon 60.0 72 0.0");
        // The rider in a boat near the dragon gets the effect checked here, the dragon heads -x,
        // and its phase targets the rider's position.
        assertTrue(rider.method_6059(class_1294.field_5908));
        assertTrue(dragon.method_18798().field_1352 < 0);
        class_1521 phase = dragon.getPhaseManager().getCurrent();
        assertInstanceOf(BbEnderDragonPhase.class, phase);
        assertEquals(rider.method_19538(), phase.method_6851());
        dragon.damage(new class_1282(class_2960.method_60655("minecraft", "hit"), rider), 50);
        // A hit of 50 leaves the dragon's health at 200.
        assertEquals(200, dragon.method_6032());

        boat.method_5814(200, 30, 0);
        rider.method_5814(200, 30, 0);
        class_243 nearStart = phase.method_6851();
        // With the rider at x 200, the target lies at x 56 to 106 and y 67; at x 300 it moves to x
        // -437 to -357, y -5 and z of 445 or more.
        assertTrue(nearStart.field_1352 >= 56 && nearStart.field_1352 <= 106 && nearStart.field_1351 == 67, nearStart.toString());
        boat.method_5814(300, 30, 0);
        rider.method_5814(300, 30, 0);
        class_243 away = phase.method_6851();
        assertTrue(away.field_1352 >= -437 && away.field_1352 <= -357 && away.field_1351 == -5 && away.field_1350 >= 445, away.toString());
    }

    @Test
    void ironGolemGuardsItsHomeChasingBoatRidersAndHealsItself() {
        class_3222 rider = other(20.5, 64, 40.5);
        class_1690 boat = inBoat(rider);
        class_1439 golem = summon(class_1439.class, "iron_golem 21.5 64 40.5");
        // At health 50, the golem takes its own block 21, 64, 40 as home, heads -x toward the
        // rider, gives the rider the effect, and is back at 100 after one tick.
        golem.method_6033(50);
        game.tick(1);
        assertEquals(new class_2338(21, 64, 40), golem.method_18412());
        assertTrue(rider.method_6059(class_1294.field_5908));
        assertTrue(golem.method_18798().field_1352 < 0);
        assertEquals(100, golem.method_6032());

        boat.method_5814(40.5, 64, 40.5);
        rider.method_5814(40.5, 64, 40.5);
        golem.method_5814(23, 64, 40.5);
        golem.method_6033(1);
        game.tick(1);
        // With the rider now at +x and the golem two blocks past home, it still heads -x, and at
        // health 1 it does not heal.
        assertTrue(golem.method_18798().field_1352 < 0);
        assertEquals(1, golem.method_6032());
    }

    @Test
    void vexFromThePowerUpChasesTheLeaderAndItsTntSpinsOutOrMeetsTheShield() {
        class_3222 leader = other(5.5, 64, 20.5);
        inBoat(leader);
        // Records the other player as having reached checkpoint 1, so the vex takes them as the
        // leader.
        BodkinBoats.CHECKPOINTS_REACHED.put(new CheckpointReachedKeyModel(leader.method_5667(), "Other", 1, 1), 0L);
        BodkinBoats.RACE_STATE = 0;
        int from = game.lines().size();
        usePowerUp("VEX");
        class_1634 vex = only(class_1634.class);
        // The vex drops its TNT within 40 ticks and its main hand is left empty.
        assertTrue(tickUntil(40, () -> entities().anyMatch(e -> e instanceof class_1541)));
        assertTrue(vex.method_6118(class_1304.field_6173).method_7960());
        assertTrue(tickUntil(20, () -> printed(game.linesFrom(from), "Your Vex hit Other!")));
        // The hit on the leader is printed and sends exactly one spin-out.
        assertEquals(1, sent(leader, SpinOutPayload.class).size());

        // Waits for the first vex to climb past y 110 before the second use.
        assertTrue(tickUntil(100, () -> vex.method_23318() > 110));
        run("/effect give Other bodkin_boats:shield 30", 1);
        usePowerUp("VEX");
        // With the shield, the hit is reported as blocked and no second spin-out goes out.
        assertTrue(tickUntil(80, () -> printed(game.linesFrom(from), "Other blocked your Vex!")));
        assertEquals(1, sent(leader, SpinOutPayload.class).size());
    }

    @Test
    void mixinsSpareBlocksFromExplosionsLetBlazesIntoPeacefulAndSetZombieAttributes() {
        run("/setblock 0 40 500 glass");
        // TNT above the glass has gone off within 80 ticks, yet the glass remains.
        run("/summon tnt 0 41 500", 80);
        assertTrue(entities().noneMatch(e -> e instanceof class_1541));
        assertFalse(world().method_8320(new class_2338(0, 40, 500)).method_26215());

        // The first entity type may be in peaceful; the second may not.
        assertFalse(class_1299.field_6099.method_5883(world()).isDisallowedInPeaceful());
        assertTrue(class_1299.field_6059.method_5883(world()).isDisallowedInPeaceful());

        // The zombie attribute values are pinned exactly: 100.0, 0.23f, 3.0, 2.0 and 0.0.
        class_5132 zombie = class_1642.createZombieAttributes().method_26866();
        assertEquals(100.0, zombie.method_26864(class_5134.field_23717));
        assertEquals(0.23f, zombie.method_26864(class_5134.field_23719));
        assertEquals(3.0, zombie.method_26864(class_5134.field_23721));
        assertEquals(2.0, zombie.method_26864(class_5134.field_23724));
        assertEquals(0.0, zombie.method_26864(class_5134.field_23727));
    }
}
