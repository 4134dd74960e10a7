/*
 * Tests the mod's entities in a live game. Each test summons one, either near the player's boat or
 * at fixed far-off coordinates, ticks the game, then checks server-side state and the client's
 * copy of the entity, fetched by id through Play. It also checks the renderer picked for that
 * copy, the texture of the layer it draws into, and the payloads captured by Wire. Play's sound
 * and payload listeners are put in place once for the class. Before each test the player is reset
 * and put back in a boat, and the near helper takes its coordinates from that boat.
 */
package uk.co.pelnonia.bodkin_boats.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;


import net.minecraft.class_1297;
import net.minecraft.class_1545;
import net.minecraft.class_1642;
import net.minecraft.class_1690;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.Wire;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.AnimatedPropEntity;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.AnimatedPropEntityRenderer;
import uk.co.pelnonia.bodkin_boats.entities.fireball_power_up.FireballPowerUpEntity;
import uk.co.pelnonia.bodkin_boats.entities.fireball_power_up.FireballPowerUpEntityRenderer;
import uk.co.pelnonia.bodkin_boats.entities.towable.TowableEntity;
import uk.co.pelnonia.bodkin_boats.entities.towable.TowableEntityRenderer;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntityRenderer;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;
import uk.co.pelnonia.bodkin_boats.network.TowableEntityPayload;

/** The mod's entities in the world, on the server and as the client sees and draws them. */
class EntitiesTest extends GameTestBase {
    /**
     * Runs once for the class: Play.listen sets the client sound listener and taps Wire, so every
     * test can read Play.SOUNDS and Wire.payloads.
     */
    @BeforeAll
    static void listen() throws Exception {
        Play.listen(game);
    }

    @BeforeEach
    void inBoat() {
        // Every test starts from a fresh boat: method_29239 on the player, two ticks, then /boat,
        // which boat() below depends on.
        game.player().method_29239();
        game.tick(2);
        run("/boat");
    }

    private static class_1690 boat() {
        // Casts whatever the player rides to a boat; this throws ClassCastException if it is
        // something else, and gives null if method_5854 does.
        return (class_1690) game.player().method_5854();
    }

    /** Summons the mod's entity (bodkin_boats:<id>) dx, dz from the player's boat. */
    private static <T extends class_1297> T near(Class<T> type, String id, double dx, double dz) {
        // Builds the summon arguments from the boat's current position, keeping its y. For a boat
        // at 12.5, 64.0, 10.5 with dx 0 and dz 9, this gives "bodkin_boats:towable 12.5 64.0
        // 19.5".
        return summon(type, "bodkin_boats:" + id + " " + (boat().method_23317() + dx) + " " + boat().method_23318() + " " + (boat().method_23321() + dz));
    }

    private static String texture(List<class_1921> layers) {
        // Only the last layer drawn is checked, so earlier layers do not matter; getLast throws
        // NoSuchElementException if nothing was drawn.
        return String.valueOf(layers.getLast().getTexture());
    }

    @Test
    void wallsDieInAChainOfNeighbours() {
        // Walls at x 500, 501, 502 and 505 on one row: the first three touch each other, and the
        // fourth is two blocks clear of the third.
        List<WallEntity> walls = List.of(0, 1, 2, 5).stream()
                .map(x -> summon(WallEntity.class, "bodkin_boats:wall_entity " + (500 + x) + " 64 500")).toList();
        game.tick(1);
        assertInstanceOf(WallEntityRenderer.class, game.client().method_1561().method_3953(Play.clientCopy(game, walls.get(0))));
        assertEquals("minecraft:textures/atlas/blocks.png", texture(Play.render(game, Play.clientCopy(game, walls.get(0)))));
        // Killing the first wall must remove its touching neighbours one after another, but not
        // the wall past the gap.
        walls.get(0).method_5768();
        assertTrue(walls.get(0).method_31481() && walls.get(1).method_31481() && walls.get(2).method_31481());
        assertFalse(walls.get(3).method_31481());
    }

    @Test
    void fireballHomesOnABoatAndSpinsItOutOrIsBlockedByAShield() {
        // The fireball starts four blocks along x from the boat, and within three ticks it must
        // have picked the player as its target.
        FireballPowerUpEntity fireball = near(FireballPowerUpEntity.class, "fireball_power_up_entity", 4, 0);
        game.tick(3);
        assertSame(game.player(), fireball.target);
        FireballPowerUpEntity seen = (FireballPowerUpEntity) Play.clientCopy(game, fireball);
        assertInstanceOf(FireballPowerUpEntityRenderer.class, game.client().method_1561().method_3953(seen));
        assertEquals("bodkin_boats:textures/entity/fireball_power_up.png", texture(Play.render(game, seen)));
        // Cleared just before the flight, so the SpinOutPayload count covers only this fireball's
        // hit.
        Wire.SENT.clear();
        game.tick(15);
        assertTrue(fireball.method_31481());
        assertEquals(1, Wire.payloads().filter(p -> p instanceof SpinOutPayload).count());
        // The client's boat must be spinning: its yaw velocity, read through the mixin accessor,
        // is beyond 5 in either direction.
        assertTrue(Math.abs(((BoatEntityAccess) Play.clientBoat(game)).getYawVelocity()) > 5);

        class_3222 other = addPlayer("Other", "");
        // The second fireball is owned by Other, so the chat line can name an owner. The block
        // must use up the shield but leave no_gliding in place, and no spin-out may be sent.
        run("/effect give Player bodkin_boats:shield 10", 1);
        run("/effect give Player bodkin_boats:no_gliding 10", 1);
        FireballPowerUpEntity blocked = near(FireballPowerUpEntity.class, "fireball_power_up_entity", 0, 4);
        blocked.owner = other;
        Wire.SENT.clear();
        // The lines printed during the wait are kept so the chat message can be searched for.
        List<String> out = run("wait 20", 0);
        assertTrue(blocked.method_31481());
        assertTrue(Wire.payloads().noneMatch(p -> p instanceof SpinOutPayload));
        assertFalse(game.player().method_6059(BodkinBoats.SHIELD_EFFECT));
        assertTrue(game.player().method_6059(BodkinBoats.NO_GLIDING_EFFECT));
        assertTrue(printed(out, "[chat] You blocked Other's Fireball with your Shield"), out.toString());
        // Removed so later tests in the same game see one player again.
        run("remove_player Other");
    }

    @Test
    void usedFireballLocksOntoAMobBoatBesideAGhostAhead() {
        // The player faces yaw 0 from 1100, 64, 1080. The ghost-effect player's boat sits at z
        // 1100 ahead, and the zombie's boat sits to one side at 1113, 1096. The fireball fired
        // with use_power_up must end up killing the zombie rather than stopping at the ghost.
        game.player().method_29239();
        run("/tp 1100 64 1080 0 0");
        run("/boat");
        addPlayer("Ghost", "");
        run("/tp Ghost 1100 64 1100");
        run("as Ghost /boat");
        run("/effect give Ghost bodkin_boats:ghost 60");
        class_1642 zombie = summon(class_1642.class, "boat 1113 64 1096 {Passengers:[{id:\"zombie\"}]}");
        run("/give_power_up fireball");
        run("press use_power_up", 40);
        assertTrue(zombie.method_31481());
        run("remove_player Ghost");
    }

    @Test
    void fireballKillsABlazeAndBurnsOutWithoutATarget() {
        class_1545 blaze = summon(class_1545.class, "blaze 700.0 64 700.0");
        // The fireball starts three blocks from the blaze along z, and within 19 ticks both must
        // be gone.
        FireballPowerUpEntity fireball = summon(FireballPowerUpEntity.class, "bodkin_boats:fireball_power_up_entity 700.0 64 703.0");
        game.tick(19);
        assertTrue(blaze.method_31481() && fireball.method_31481());

        FireballPowerUpEntity lonely = summon(FireballPowerUpEntity.class, "bodkin_boats:fireball_power_up_entity 900.0 64 900.0");
        // Given 0.1 per tick along x with nothing to chase, it moves in a straight line: after 97
        // ticks x is 900 + 9.7 = 909.7 and it is still alive. Three ticks later it is gone, so it
        // burns out somewhere between the 98th and 100th tick.
        lonely.method_18799(new class_243(0.1, 0, 0));
        game.tick(97);
        assertFalse(lonely.method_31481());
        assertEquals(900 + 0.1 * 97, lonely.method_23317(), 1e-6);
        game.tick(3);
        assertTrue(lonely.method_31481());
    }

    @Test
    void towableFollowsItsLeashHolderAndIsSyncedWhenFree() {
        Wire.SENT.clear();
        TowableEntity towable = near(TowableEntity.class, "towable", 0, 9);
        game.tick(1);
        // While the towable is free, one tick must be enough for a TowableEntityPayload carrying
        // its id to go out.
        assertTrue(Wire.payloads().anyMatch(p -> p instanceof TowableEntityPayload t && t.entityId() == towable.method_5628()));
        TowableEntity seen = (TowableEntity) Play.clientCopy(game, towable);
        assertInstanceOf(TowableEntityRenderer.class, game.client().method_1561().method_3953(seen));
        assertEquals("bodkin_boats:textures/entity/towable.png", texture(Play.render(game, seen)));

        // Makes the player its holder; after one tick, the client copy's method_60952 must be the
        // client player, showing the change reached the client.
        towable.method_60964(game.player(), true);
        game.tick(1);
        assertSame(game.client().field_1724, seen.method_60952());
        double before = towable.method_19538().method_1022(boat().method_19538());
        Wire.SENT.clear();
        game.tick(20);
        double after = towable.method_19538().method_1022(boat().method_19538());
        // After 20 ticks it must be more than 2 blocks closer but still more than 2 blocks away.
        // For example, 9 to 6.5 passes, while 9 to 7.5 or 9 to 1.5 fail.
        assertTrue(after < before - 2 && after > 2, before + " -> " + after);
        // The client copy's z must stay within half a block of the server's, even though no
        // TowableEntityPayload is sent while the towable is held.
        assertEquals(seen.method_23321(), towable.method_23321(), 0.5);
        assertTrue(Wire.payloads().noneMatch(p -> p instanceof TowableEntityPayload));
        towable.method_5932(true, false);
        towable.method_31472();
    }

    @Test
    void animatedPropsSyncedIdPicksItsModel() {
        // Before any id is set, the prop draws car.png. Setting id 1 on the server must reach the
        // client copy within two ticks and switch its texture to miner_cheering.png.
        AnimatedPropEntity prop = near(AnimatedPropEntity.class, "animated_prop", 3, 3);
        game.tick(1);
        AnimatedPropEntity seen = (AnimatedPropEntity) Play.clientCopy(game, prop);
        assertInstanceOf(AnimatedPropEntityRenderer.class, game.client().method_1561().method_3953(seen));
        assertEquals("bodkin_boats:textures/entity/car.png", texture(Play.render(game, seen)));
        prop.setAnimatedEntityId((byte) 1);
        // Only the log lines from here on are searched for "[error]", so switching models mid-game
        // must not log one.
        int from = game.lines().size();
        game.tick(2);
        assertEquals(1, seen.getAnimatedEntityId());
        // This checks the first layer drawn, not the last one that texture() reads.
        assertEquals("bodkin_boats:textures/entity/miner_cheering.png", Play.render(game, seen).getFirst().getTexture().toString());
        assertFalse(printed(game.linesFrom(from), "[error]"), game.linesFrom(from).toString());
        prop.method_31472();
    }
}
