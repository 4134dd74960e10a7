/*
 * Checks the mod's game rules directly against server objects and the client. It covers how a
 * BodkinBoatPayload is applied to a vehicle, how the client smooths changes in latency, power-up
 * name parsing and the per-mode pools, effect broadcast to other players, dismount rules mid race,
 * damage immunity with spin-outs, and collision filtering. Each test starts with RACE_STATE at -1
 * and the player dismounted. Wire.tap runs once first, so that sent payloads can be read back.
 */
package uk.co.pelnonia.bodkin_boats.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1560;
import net.minecraft.class_1690;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_8103;
import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.Wire;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientPowerUpCollectableTracker;
import uk.co.pelnonia.bodkin_boats.track.HornHandler;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;

class RulesTest extends GameTestBase {
    @BeforeAll
    static void tap() throws Exception {
        // Installed once before any test, so that Wire.sent can report the SpinOutPayloads sent to
        // the player.
        Wire.tap();
    }

    @BeforeEach
    void idle() {
        BodkinBoats.RACE_STATE = -1;
        game.player().method_29239();
        game.tick(2);
    }

    /**
     * Builds a payload for vehicle id 900 with speed along x only. The rotation vector carries
     * yaw, yaw velocity and 0.7, and that 0.7 later turns up in BrsHandler.BRS_PER_BOAT_ID. The
     * timestamp is 0 and the position is (x, 60, 0).
     */
    private static BodkinBoatPayload packet(float x, float vx, float yaw, float yawVel, Vector3f input) {
        return new BodkinBoatPayload(900, new Vector3f(vx, 0, 0), new Vector3f(yaw, yawVel, 0.7f), input, 0L, new Vector3f(x, 60, 0));
    }

    @Test
    void boatPacketExtrapolatesSnapsAndCatchesUp() {
        class_1690 boat = new class_1690(game.server().method_30002(), 0, 60, 0);
        // The receive time of 1000 against the packet's timestamp 0 gives a 1000 ms gap. The
        // position expected below, 11, matches 1 + 0.5 × 20 ticks. The input (-1, 1, 1) is
        // expected to set pressing left, pressing forward and the horn.
        BodkinBoatPayload.updateBoatFromPacket(packet(1, 0.5f, 10, 2, new Vector3f(-1, 1, 1)), boat, 1000);
        assertEquals(11, boat.method_23317(), 1e-4);
        assertEquals(0.5, boat.method_18798().field_1352, 1e-4);
        // The expected yaw velocity is the packet's 2 plus 10 × 0.1, which is 3.
        assertEquals(2 + 10 * 0.1f, ((BoatEntityAccess) boat).getYawVelocity(), 1e-4);
        assertTrue(((BoatEntityAccess) boat).getPressingLeft() && ((BoatEntityAccess) boat).getPressingForward());
        assertFalse(((BoatEntityAccess) boat).getPressingRight() || ((BoatEntityAccess) boat).getPressingBack());
        assertTrue(HornHandler.HORN_PER_BOAT_ID.get(900).honkPressed);
        assertEquals(0.7f, BrsHandler.BRS_PER_BOAT_ID.get(900));

        // With a 20000 ms gap, the x position is expected to stay at 11 while the x velocity
        // becomes 0.5 + 2 × 0.1, and yaw is set straight to 400. The all-zero input releases the
        // horn.
        BodkinBoatPayload.updateBoatFromPacket(packet(13, 0.5f, 400, 0, new Vector3f()), boat, 20000);
        assertEquals(11, boat.method_23317(), 1e-4);
        assertEquals(0.5 + 2 * 0.1, boat.method_18798().field_1352, 1e-4);
        assertEquals(400, boat.method_36454(), 1e-4);
        assertFalse(HornHandler.HORN_PER_BOAT_ID.get(900).honkPressed);
    }

    @Test
    void clientSmoothsSmallLatencyChangesOnly() {
        long now = NtpTimeSync.getTrueTime();
        // The client receives a timestamp 1000 ms old and records a diff of about 1000.
        ServerPlayNetworking.send(game.player(), new BodkinBoatPayload(901, new Vector3f(), new Vector3f(), new Vector3f(), now - 1000, new Vector3f()));
        game.tick(1);
        long first = BodkinBoatsClient.LATEST_BODKIN_BOAT_PAYLOAD.get(901).diff();
        assertEquals(1000, first, 100);
        ServerPlayNetworking.send(game.player(), new BodkinBoatPayload(901, new Vector3f(), new Vector3f(), new Vector3f(), now - 1300, new Vector3f()));
        game.tick(1);
        // Moving the age from 1000 to 1300 ms shifts the stored diff by only about 30, a tenth of
        // the 300 ms change.
        assertEquals(first + 30, BodkinBoatsClient.LATEST_BODKIN_BOAT_PAYLOAD.get(901).diff(), 15);
        ServerPlayNetworking.send(game.player(), new BodkinBoatPayload(901, new Vector3f(), new Vector3f(), new Vector3f(), now - 4000, new Vector3f()));
        game.tick(1);
        // A jump to a 4000 ms age is taken whole rather than smoothed.
        assertEquals(4000, BodkinBoatsClient.LATEST_BODKIN_BOAT_PAYLOAD.get(901).diff(), 100);
    }

    @Test
    void powerUpNamesAndPools() {
        // fromString accepts the display-style name "wind charge" and throws on the enum constant
        // name.
        assertSame(PowerUpType.WIND_CHARGE, PowerUpType.fromString("wind charge"));
        assertThrows(IllegalArgumentException.class, () -> PowerUpType.fromString("WIND_CHARGE"));
        class_5819 rand = game.player().method_59922();
        Set<PowerUpType> football = EnumSet.of(PowerUpType.SHIELD, PowerUpType.BLAZE, PowerUpType.TURTLE, PowerUpType.WIND_CHARGE, PowerUpType.FIREBALL);
        Set<PowerUpType> slither = EnumSet.of(PowerUpType.BLAZE, PowerUpType.TURTLE, PowerUpType.GHOST, PowerUpType.WIND_CHARGE, PowerUpType.FIREBALL);
        // The draws are random, so each pool rule is checked over 200 samples.
        for (int i = 0; i < 200; i++) {
            assertTrue(PowerUpType.getRandom(rand) != PowerUpType.QUESTION_MARK);
            BodkinBoatsClient.RACE_STATE = -1;
            // On the client, when RACE_STATE is -1, the power-up given is always WIND_CHARGE.
            assertSame(PowerUpType.WIND_CHARGE, ClientPowerUpCollectableTracker.determinePowerUpToGive());
            BodkinBoatsClient.RACE_STATE = 8;
            // In RACE_STATE 8, every draw must come from the football set, which includes SHIELD
            // but not GHOST. In RACE_STATE 10, every draw must come from the slither set, which
            // includes GHOST but not SHIELD.
            assertTrue(football.contains(ClientPowerUpCollectableTracker.determinePowerUpToGive()));
            BodkinBoatsClient.RACE_STATE = 10;
            assertTrue(slither.contains(ClientPowerUpCollectableTracker.determinePowerUpToGive()));
        }
        // RACE_STATE is static on the client, so it is set back to idle for later tests.
        BodkinBoatsClient.RACE_STATE = -1;
    }

    @Test
    void statusEffectsAreBroadcastToEveryPlayer() {
        addPlayer("Other", "");
        // Waits two ticks so that the effect packets reach the second player's connection log.
        List<String> given = run("/effect give Player bodkin_boats:ghost 5", 2);
        assertTrue(game.client().field_1724.method_6059(BodkinBoats.GHOST_EFFECT));
        // Other must receive class_2783, which carries the first player's entity id and the ghost
        // effect, even though Other is not the one affected.
        assertTrue(printed(given, "[net] Other <- class_2783[entityId=" + game.player().method_5628() + ", effect=bodkin_boats:ghost"), given.toString());
        List<String> cleared = run("/effect clear Player bodkin_boats:ghost", 2);
        assertFalse(game.client().field_1724.method_6059(BodkinBoats.GHOST_EFFECT));
        // Clearing the effect sends class_2718 with the same entity id to the other player.
        assertTrue(printed(cleared, "[net] Other <- class_2718[entityId=" + game.player().method_5628() + ", effect=Reference{bodkin_boats:ghost}]"), cleared.toString());
        run("remove_player Other");
    }

    @Test
    void noDismountMidRaceExceptNearSpawnOrFlying() {
        run("/gamemode adventure");
        run("/tp 20 64 20");
        run("/boat");
        // RACE_STATE 0 makes this mid race, with the player in adventure mode.
        BodkinBoats.RACE_STATE = 0;
        run("hold sneak");
        // Holding sneak mid race in adventure mode leaves the player mounted.
        assertInstanceOf(class_1690.class, game.player().method_5854());
        run("/gamemode creative");
        run("release sneak");
        // After switching to creative, releasing sneak leaves the player on foot.
        assertNull(game.player().method_5854());
    }

    @Test
    void vehiclesTakeNoDamageAndTaggedHitsSpinOutUnlessShielded() {
        class_2960 hit = class_2960.method_60655("minecraft", "test_hit");
        // A new damage type id is added to the class_8103.field_42249 tag set, so that hits of
        // that type count as tagged.
        class_8103.field_42249.add(hit);
        run("/boat");
        class_1690 boat = (class_1690) game.player().method_5854();
        int spins = Wire.sent(game.player(), SpinOutPayload.class).size();
        // The tagged hit reports no damage and leaves the vehicle in the world, but it sends one
        // SpinOutPayload.
        assertFalse(boat.damage(new class_1282(hit, null), 100f));
        assertFalse(boat.method_31481());
        assertEquals(spins + 1, Wire.sent(game.player(), SpinOutPayload.class).size());
        run("/effect give Player bodkin_boats:shield 5", 1);
        // While the shield effect is active, the same tagged hit sends no further SpinOutPayload.
        boat.damage(new class_1282(hit, null), 1f);
        assertEquals(spins + 1, Wire.sent(game.player(), SpinOutPayload.class).size());
        // An untagged damage type also reports no damage and does not remove the vehicle.
        assertFalse(boat.damage(new class_1282(class_2960.method_60655("minecraft", "other"), null), 100f));
        assertFalse(boat.method_31481());
    }

    @Test
    void boatsCollideOnlyWithEndermenAndWallsUnlessGhost() {
        run("/boat");
        class_1690 boat = (class_1690) game.player().method_5854();
        class_1560 enderman = new class_1560(null, game.server().method_30002());
        // method_30949 is true against an enderman and a WallEntity but false against another
        // vehicle of the same class.
        assertTrue(boat.method_30949(enderman));
        assertTrue(boat.method_30949(new WallEntity(BodkinBoats.WALL_ENTITY, game.server().method_30002())));
        assertFalse(boat.method_30949(new class_1690(game.server().method_30002(), 0, 0, 0)));
        run("/effect give Player bodkin_boats:ghost 5", 1);
        // With the ghost effect, the enderman no longer collides. The effect is cleared afterwards
        // so it does not reach later tests.
        assertFalse(boat.method_30949(enderman));
        run("/effect clear Player bodkin_boats:ghost", 1);
    }
}
