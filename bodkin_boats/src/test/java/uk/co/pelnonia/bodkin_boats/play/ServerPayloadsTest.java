/*
 * Each test starts idle and mounted by /boat. Helpers build payloads from the vehicle's current
 * position, send them through the client networking API, and tick twice so the server handles
 * them. The server's reactions are then read from world entities, status effects, the scoreboard,
 * chat lines and Wire.sent. The tests cover boat sync relay, power-up pickup and use, the server
 * effect of each used power-up type, lost shields, the horn, experience orbs in slither, and snake
 * crashes.
 */
package uk.co.pelnonia.bodkin_boats.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1481;
import net.minecraft.class_1531;
import net.minecraft.class_1545;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_274;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.Wire;
import uk.co.pelnonia.bodkin_boats.entities.fireball_power_up.FireballPowerUpEntity;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.network.ClearSlitherTailPayloadS2C;
import uk.co.pelnonia.bodkin_boats.network.LostShieldPayload;
import uk.co.pelnonia.bodkin_boats.network.RanIntoSnakePayload;
import uk.co.pelnonia.bodkin_boats.network.RemovePowerUpCollectablePayload;
import uk.co.pelnonia.bodkin_boats.network.SpawnExperiencePayload;
import uk.co.pelnonia.bodkin_boats.network.ToTrackPayload;
import uk.co.pelnonia.bodkin_boats.network.UsedPowerUpPayload;

/** The client-to-server payloads, sent as the client sends them, and what the server does with them. */
class ServerPayloadsTest extends GameTestBase {
    @BeforeAll
    static void tap() throws Exception {
        // Runs once before any test, so that Wire.sent can list the payloads the server sent to
        // each player.
        Wire.tap();
    }

    @BeforeEach
    void inFreshBoat() {
        BodkinBoats.RACE_STATE = -1;
        game.player().method_29239();
        game.tick(2);
        // Every test relies on this mount, and boat() below casts the player's vehicle without
        // checking it.
        run("/boat");
    }

    private static class_1690 boat() {
        // If the player is on foot this returns null, so the helpers that use boat() need the
        // player mounted.
        return (class_1690) game.player().method_5854();
    }

    private static void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
        // Two ticks give the server time to receive and handle the payload before assertions run.
        game.tick(2);
    }

    /** Summons the entity (id and any nbt after the position) dx, dz from the boat, at its height. */
    private static <T extends class_1297> T summon(Class<T> type, String id, double dx, double dz, String nbt) {
        // Passes the text "id x y z" with the nbt appended straight after. A non-empty nbt
        // therefore has to begin with a space, as the hazard minecart's nbt does.
        return summon(type, id + " " + (boat().method_23317() + dx) + " " + boat().method_23318() + " " + (boat().method_23321() + dz) + nbt);
    }

    private static java.util.stream.Stream<class_1297> entities() {
        // A new stream over the world's entities is made on each call, so every count sees
        // entities spawned since the last one.
        return game.server().method_30002().entityList().stream();
    }

    private static byte[] id(class_1297 e) {
        // Packs the entity id into 4 big-endian bytes, ByteBuffer's default order. This is the
        // custom data that targeted power-ups carry, such as Fireball and Lead.
        return ByteBuffer.allocate(4).putInt(e.method_5628()).array();
    }

    private static UsedPowerUpPayload used(String type, byte[] custom) {
        // The use is placed at the vehicle's position with a zero second vector and 0f, so every
        // payload here comes from where the player is.
        Vector3f pos = boat().method_19538().method_46409();
        return new UsedPowerUpPayload(type, pos, new Vector3f(), 0f, custom);
    }

    @Test
    void boatSyncSnapsServerBoatAndRelaysToOthers() {
        class_3222 other = addPlayer("Other", "");
        // Other is given the spectator_cam effect before the sync, and then receives the relayed
        // vehicle data.
        run("/effect give Other bodkin_boats:spectator_cam 50", 1);
        class_1690 clientBoat = (class_1690) game.client().field_1724.method_5854();
        double x = boat().method_23317();
        // Only the client copy is moved, by 10 blocks in x. The server copy then following to
        // within 0.5 shows that the client's position was sent and applied.
        clientBoat.method_23327(x + 10, clientBoat.method_23318(), clientBoat.method_23321());
        game.tick(2);
        assertEquals(x + 10, boat().method_23317(), 0.5);
        List<BodkinBoatPayload> relayed = Wire.sent(other, BodkinBoatPayload.class);
        // Other's last relayed BodkinBoatPayload is for this player's vehicle, and its last
        // ToTrackPayload names this player's UUID.
        assertEquals(boat().method_5628(), relayed.getLast().boatId());
        assertEquals(game.player().method_5667().toString(), Wire.sent(other, ToTrackPayload.class).getLast().playerUuid());
        // The server never echoes a vehicle's payload back to the player driving it.
        assertTrue(Wire.sent(game.player(), BodkinBoatPayload.class).stream().noneMatch(p -> p.boatId() == boat().method_5628()));
        run("remove_player Other");
    }

    @Test
    void pickUpAndUsePowerUpOnClient() {
        class_2338 at = boat().method_24515();
        // The collectable is spawned on the vehicle's own block, so three ticks are enough for it
        // to be picked up. That is why the server list is empty and SHIELD is equipped.
        run("/spawn_power_up SHIELD " + at.method_10263() + " " + at.method_10264() + " " + at.method_10260(), 3);
        assertTrue(BodkinBoats.SPAWNED_POWER_UP_COLLECTABLES.isEmpty());
        assertSame(uk.co.pelnonia.bodkin_boats.track.PowerUpType.SHIELD, uk.co.pelnonia.bodkin_boats.track.ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP);
        assertTrue(printed(run("hud"), "Shield"));
        // Using the power-up unequips it and gives the shield effect for about 100 ticks, which
        // the client also sees.
        run("press use_power_up", 3);
        assertNull(uk.co.pelnonia.bodkin_boats.track.ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP);
        assertEquals(100, game.player().method_6112(BodkinBoats.SHIELD_EFFECT).method_5584(), 5);
        assertTrue(game.client().field_1724.method_6059(BodkinBoats.SHIELD_EFFECT));

        class_1688 cart = summon(class_1688.class, "minecart", 1, 0, "");
        // The payload's block position is (0, 0, 0), yet the minecart is removed, so the entity id
        // is what picks the target here.
        send(new RemovePowerUpCollectablePayload(new class_2338(0, 0, 0), cart.method_5628()));
        assertTrue(cart.method_31481());
    }

    @Test
    void usedPowerUpServerEffects() {
        class_1545 target = summon(class_1545.class, "blaze", 0, 6, "");
        // The target's id travels as the custom bytes, and the fireball spawned is expected to
        // carry the player as owner and the blaze as target.
        send(used("Fireball", id(target)));
        FireballPowerUpEntity fireball = entities()
                .filter(e -> e instanceof FireballPowerUpEntity).map(e -> (FireballPowerUpEntity) e).findFirst().orElseThrow();
        assertSame(game.player(), fireball.owner);
        assertSame(target, fireball.target);
        fireball.method_5768();
        // Both entities go through method_5768 before the blaze count below is taken.
        target.method_5768();

        long blazes = entities().filter(e -> e instanceof class_1545 && !e.method_31481()).count();
        send(used("Blaze", new byte[0]));
        send(used("turtle", new byte[0]));
        // Blaze adds exactly one live class_1545, and the "turtle" use leaves a class_1481 within
        // 2 blocks of the vehicle.
        assertEquals(blazes + 1, entities().filter(e -> e instanceof class_1545 && !e.method_31481()).count());
        assertTrue(entities().anyMatch(e -> e instanceof class_1481 && e.method_5739(boat()) < 2));

        send(used("Warp", new byte[0]));
        send(used("Vex", new byte[0]));
        send(used("Ghost", new byte[0]));
        assertTrue(game.player().method_6059(BodkinBoats.WARP_EFFECT));
        // Vex gives VEXING_EFFECT with amplifier 1; Ghost gives about 200 ticks of GHOST_EFFECT.
        assertEquals(1, game.player().method_6112(BodkinBoats.VEXING_EFFECT).method_5578());
        assertEquals(200, game.player().method_6112(BodkinBoats.GHOST_EFFECT).method_5584(), 5);

        class_3222 other = addPlayer("Other", "");
        run("as Other /boat", 1);
        // Leading another player attaches the vehicle to that player. The client copy must show
        // the same holder by name.
        send(used("Lead", id(other)));
        assertSame(other, boat().method_60952());
        assertEquals("Other", ((class_1690) game.client().field_1724.method_5854()).method_60952().method_5477().getString(), "towed to the other player as the client sees it");
        run("remove_player Other");
        class_1531 stand = summon(class_1531.class, "armor_stand", 0, 4, "");
        // Leading a non-player entity such as an armor stand also attaches the vehicle to it.
        send(used("Lead", id(stand)));
        assertSame(stand, boat().method_60952());
        class_1545 blaze = summon(class_1545.class, "blaze", 3, 0, "");
        send(used("Lead", id(blaze)));
        // With a blaze as target, the direction is reversed: the blaze ends up held by the player.
        assertSame(game.player(), blaze.method_60952());
        // Lines printed before this point are skipped, so the "No lead target" check sees only
        // output from the empty-bytes use.
        int from = game.lines().size();
        send(used("Lead", new byte[0]));
        assertTrue(printed(game.linesFrom(from), "No lead target"), game.linesFrom(from).toString());

        // The payload is built while the player is mounted, because used() reads boat(). The
        // player is dismounted only after that.
        UsedPowerUpPayload shield = used("Shield", new byte[0]);
        game.player().method_29239();
        send(shield);
        // Sent while the player is on foot, the Shield use gives no shield effect.
        assertFalse(game.player().method_6059(BodkinBoats.SHIELD_EFFECT));
    }

    @Test
    void lostShieldRemovesHazardCartsAndShield() {
        run("/effect give Player bodkin_boats:shield 5", 1);
        // The first minecart carries a zombie passenger and the second is empty. Only the one with
        // a passenger is removed when the shield is lost.
        class_1688 hazard = summon(class_1688.class, "minecart", 2, 0, " {Passengers:[{id:\"zombie\"}]}");
        class_1688 plain = summon(class_1688.class, "minecart", 0, 2, "");
        send(new LostShieldPayload(0));
        assertTrue(hazard.method_31481());
        assertFalse(plain.method_31481());
        assertFalse(game.player().method_6059(BodkinBoats.SHIELD_EFFECT));
    }

    @Test
    void hornUnleashesBoatAndWhatIsLeashedToPlayer() {
        class_1531 stand = summon(class_1531.class, "armor_stand", 0, 4, "");
        // Two leashes are set up: the vehicle held by a stand, and a blaze held by the player.
        boat().method_60964(stand, true);
        class_1545 blaze = summon(class_1545.class, "blaze", 3, 0, "");
        blaze.method_60964(game.player(), true);
        // Three ticks after pressing the horn, both the vehicle and the blaze must be free.
        run("press use_horn", 3);
        assertNull(boat().method_60952());
        assertNull(blaze.method_60952());
    }

    @Test
    void spawnExperienceOnlyInSlither() {
        // Outside slither, the payload spawns no experience orb.
        send(new SpawnExperiencePayload(1f, 70f, 1f, 7));
        assertTrue(entities().noneMatch(e -> e instanceof class_1303));
        BodkinBoats.RACE_STATE = 10;
        // The state timestamp is set to now along with RACE_STATE 10, so that the slither round
        // counts as just started.
        BodkinBoats.RACE_STATE_TIMESTAMP = uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync.getTrueTime();
        send(new SpawnExperiencePayload(1f, 70f, 1f, 7));
        // The orb is expected to carry amount 7 at x = 1, matching the payload's first and last
        // values.
        assertTrue(entities().anyMatch(e -> e instanceof class_1303 orb && orb.getExperienceAmount() == 7 && orb.method_23317() == 1));
    }

    @Test
    void ranIntoSnakeHalvesScoreGhostsAndClearsTail() {
        // Creates a dummy "score" objective and gives the player 300 points, the value the crash
        // penalty is worked from.
        class_266 score = game.server().method_3845().method_1168("score", class_274.method_37270("dummy"), class_2561.method_30163("score"), class_274.class_275.field_1472, false, null);
        game.server().method_3845().method_1180(game.player(), score).method_55410(300);
        // An empty tail entry is placed on the client, so its removal shows that the clear reached
        // the client.
        BodkinBoatsClient.SLITHER_PAST_POSITIONS.put(boat().method_5628(), new ArrayDeque<>());
        int from = game.lines().size();
        send(new RanIntoSnakePayload("Bob"));
        // The first crash announces and applies a 150-point drop, 300 / 2, and gives about 200
        // ticks of ghost.
        assertTrue(printed(game.linesFrom(from), "Player crashed in to Bob, dropping 150 points!"), game.linesFrom(from).toString());
        assertEquals(150, game.server().method_3845().method_1180(game.player(), score).method_55409());
        assertEquals(200, game.player().method_6112(BodkinBoats.GHOST_EFFECT).method_5584(), 5);
        // The clear-tail payload sent to the player names the player's own vehicle id.
        assertEquals(boat().method_5628(), Wire.sent(game.player(), ClearSlitherTailPayloadS2C.class).getLast().boatEntityId());
        assertFalse(BodkinBoatsClient.SLITHER_PAST_POSITIONS.containsKey(boat().method_5628()));
        send(new RanIntoSnakePayload("Bob"));
        // A second crash is expected to leave 100 points.
        assertEquals(100, game.server().method_3845().method_1180(game.player(), score).method_55409());
    }
}
