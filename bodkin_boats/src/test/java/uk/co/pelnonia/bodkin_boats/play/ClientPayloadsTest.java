/*
 * Makes two checks on network payloads. The first sends each server-to-client payload to the local
 * player through Fabric networking, ticks once so the client handles it, and asserts the static
 * client state it changed. The second builds a sample of every payload type. It runs each sample
 * through the codec registered for it, in both directions, and requires the decoded copy to match
 * by its Gson JSON and to re-encode to the same bytes.
 */
package uk.co.pelnonia.bodkin_boats.play;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.GameTestBase;
import uk.co.pelnonia.bodkin_boats.network.*;
import uk.co.pelnonia.bodkin_boats.track.BrsHandler;
import uk.co.pelnonia.bodkin_boats.track.BrsTrigger;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;
import uk.co.pelnonia.bodkin_boats.track.ClientCheckpointTracker;
import uk.co.pelnonia.bodkin_boats.track.ClientEquippedPowerUpHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientPowerUpCollectableTracker;
import uk.co.pelnonia.bodkin_boats.track.PowerUpCollectable;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;
import uk.co.pelnonia.bodkin_boats.track.TrackCamera;
import uk.co.pelnonia.bodkin_boats.track.MediaRoomScreen;

/** Server-to-client payloads change what the client holds; every registered payload survives its codec. */
class ClientPayloadsTest extends GameTestBase {
    /**
     * Notes how many output lines exist, sends, then ticks once so the client handles the packet.
     * Only the lines printed since then are returned, so a caller can check what that one payload
     * printed.
     */
    private static List<String> toClient(class_8710 payload) {
        int from = game.lines().size();
        ServerPlayNetworking.send(game.player(), payload);
        game.tick(1);
        return game.linesFrom(from);
    }

    @Test
    void serverToClientPayloadsUpdateClient() {
        class_2338 a = new class_2338(1, 2, 3);
        toClient(new CheckpointsPayload(List.of(new Checkpoint(1, a, 5f))));
        assertEquals(1, ClientCheckpointTracker.CHECKPOINTS.getFirst().getIndex());
        toClient(new PowerUpCollectablePayload(new PowerUpCollectable("Ghost", a)));
        assertEquals(a, ClientPowerUpCollectableTracker.POWER_UP_COLLECTABLES.getFirst().getBlockPos());
        toClient(new RemovePowerUpCollectablePayload(a, 0));
        assertTrue(ClientPowerUpCollectableTracker.POWER_UP_COLLECTABLES.isEmpty());
        toClient(new PowerUpCollectableSpawnsPayload(List.of(a)));
        assertEquals(List.of(a), BodkinBoatsClient.POWER_UP_COLLECTABLE_SPAWNS);
        toClient(new StartingGridPositionsPayload(List.of(a, a), true));
        assertEquals(2, BodkinBoatsClient.STARTING_GRID_POSITIONS.size());
        toClient(new TrackCamerasPayload(List.of(new TrackCamera(a, 10f, 20f, 70, 0))));
        assertEquals(a, BodkinBoatsClient.TRACK_CAMERAS.getFirst().getPos());
        toClient(new MediaRoomPayload(a, new Vector3f(4, 5, 6), 2f, 90f));
        assertEquals(a, BodkinBoatsClient.MEDIA_ROOM);
        assertEquals(new Vector3f(4, 5, 6), MediaRoomScreen.MEDIA_ROOM_SCREEN_POS);
        // A race state payload prints its state as a title and stores the lap count and track
        // name; a second one with state -1 is checked on its own.
        List<String> out = toClient(new RaceStatePayload(3, 2, 0L, 1, "Oval"));
        assertTrue(printed(out, "[title] 3"), out.toString());
        assertEquals(2, BodkinBoatsClient.MAX_LAPS);
        assertEquals("Oval", BodkinBoatsClient.TRACK_NAME);
        toClient(new RaceStatePayload(-1, 2, 0L, 1, "Oval"));
        assertEquals(-1, BodkinBoatsClient.RACE_STATE);
        toClient(new SpinOutPayload(0));
        assertTrue(BodkinBoatsClient.TO_SPIN_OUT);
        // The flag is set back to false before the test moves on, so later checks do not start
        // with it raised.
        BodkinBoatsClient.TO_SPIN_OUT = false;
        toClient(new DoingReadyCheckPayload(true));
        assertTrue(BodkinBoatsClient.DOING_READY_CHECK);
        // Sent again with false so the ready check does not stay on.
        toClient(new DoingReadyCheckPayload(false));
        // A tail entry for id 99 is planted so the clear payload has one to remove.
        BodkinBoatsClient.SLITHER_PAST_POSITIONS.put(99, new ArrayDeque<>());
        toClient(new ClearSlitherTailPayloadS2C("x", "y", 99));
        assertFalse(BodkinBoatsClient.SLITHER_PAST_POSITIONS.containsKey(99));
        // A BRS is applied at a first, so UnBee has one to lift; canMove must then be true.
        BrsHandler.applyBrsIfNotAlreadyDoingOne(a);
        toClient(new UnBeePayload(0));
        assertTrue(BrsHandler.canMove());
        // The config packs three floats into bytes. The first and third are read back as MOVE_DIV
        // and CATCH_UP_ROT_VEL_MUL.
        toClient(new BodkinBoatConfigPayload(BodkinBoatConfigPayload.dataToBytes(25f, 0.2f, 0.3f)));
        assertEquals(25f, BodkinBoatPayload.MOVE_DIV);
        assertEquals(0.3f, BodkinBoatPayload.CATCH_UP_ROT_VEL_MUL);
        // A second config sets 50, 0.1 and 0.1, so the values 25 and 0.3 do not stay set.
        toClient(new BodkinBoatConfigPayload(BodkinBoatConfigPayload.dataToBytes(50f, 0.1f, 0.1f)));
        // The player is put in a boat before the power-up is given.
        run("/boat");
        toClient(new GivePowerUpPayload("Lead"));
        assertSame(PowerUpType.LEAD, ClientEquippedPowerUpHandler.EQUIPPED_POWER_UP);
        // A random UUID is used as the key, so the check looks for the blue colour among all
        // values rather than reading a key back.
        toClient(new BoatColorPayload(UUID.randomUUID().toString(), 0f, 0f, 1f));
        assertTrue(BodkinBoatsClient.BOAT_COLOR.containsValue(new uk.co.pelnonia.bodkin_boats.misc.RgbColor(0f, 0f, 1f)));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyRegisteredPayloadSurvivesItsCodec() {
        class_2338 a = new class_2338(-4, 60, 9);
        Vector3f v = new Vector3f(1.5f, -2f, 3.25f);
        // One sample per payload type, using negative, fractional and large values. A codec that
        // drops or truncates a field then fails the JSON comparison.
        List<class_8710> samples = List.of(
                new BodkinBoatPayload(7, v, v, v, 123456789L, v),
                new TowableEntityPayload(8, v, v, 45f, 99L),
                new BodkinBoatConfigPayload(BodkinBoatConfigPayload.dataToBytes(40f, 0.2f, 0.3f)),
                new CheckpointsPayload(List.of(new Checkpoint(2, a, 4.5f))),
                new BrsTriggersPayload(List.of(new BrsTrigger(a, 2f, a.method_10069(1, 2, 3))), -12),
                new PowerUpCollectablePayload(new PowerUpCollectable("Fireball", a)),
                new RemovePowerUpCollectablePayload(a, 12),
                new CheckpointReachedPayload(2, 3, 555L),
                new RaceStatePayload(4, 3, 777L, 2, "Track"),
                new DoingReadyCheckPayload(true),
                new MediaRoomPayload(a, v, 2f, 30f),
                new TrackCamerasPayload(List.of(new TrackCamera(a, 10f, -20f, 70, 1))),
                new PowerUpCollectableSpawnsPayload(List.of(a, a.method_10069(1, 0, 0))),
                new StartingGridPositionsPayload(List.of(a), true),
                new CheckpointReachedPayloadS2C(UUID.randomUUID().toString(), "P", 1, 2, 3L, 4),
                new ViewRaceResultsPayload("S1", "R2"),
                new SpawnExperiencePayload(1f, 2f, 3f, 4),
                new RanIntoSnakePayload("Bob"),
                new ClearSlitherTailPayloadS2C("u", "n", 5),
                new GivePowerUpPayload("Ghost"),
                new UsedPowerUpPayload("Lead", v, v, 90f, new byte[] {0, 0, 1, 2}),
                new SpinOutPayload(1),
                new UnBeePayload(1),
                new ToTrackPayload("uuid", v),
                new TimeSyncPayload(42L),
                new MovingPlatformsPayload(MovingPlatformsPayload.toBytes(List.of())),
                new BoatColorPayload("uuid", 0.1f, 0.2f, 0.3f),
                new LostShieldPayload(1),
                new HonkPayload(true, 401),
                new SubmitTtTimePayload(65432L));
        // Samples are keyed by their payload id. Any registered id without a sample fails and
        // names the id.
        Map<class_8710.class_9154<?>, class_8710> byId = new HashMap<>();
        samples.forEach(p -> byId.put(p.method_56479(), p));
        Gson gson = new Gson();
        // Gson must see the payload's fields, shown by the first sample's long appearing in its
        // JSON. If it did not, two empty JSON strings would compare equal and prove nothing.
        assertTrue(gson.toJson(samples.getFirst()).contains("123456789"));
        // Both directions are walked, so every client-to-server and server-to-client codec is
        // covered.
        for (PayloadTypeRegistry<class_9129> registry : List.of(PayloadTypeRegistry.playC2S(), PayloadTypeRegistry.playS2C())) {
            registry.codecs().forEach((id, codec) -> {
                class_8710 p = byId.get(id);
                assertTrue(p != null, "no sample for " + id);
                // Raw cast, because the registry hands codecs out with wildcard types.
                class_9139 c = (class_9139) codec;
                class_9129 buf = new class_9129();
                c.encode(buf, p);
                byte[] bytes = buf.toByteArray();
                class_9129 in = class_9129.of(bytes);
                class_8710 back = (class_8710) c.decode(in);
                // No bytes may be left after decoding, so a codec that writes more than it reads
                // fails here.
                assertEquals(0, in.readableBytes(), id.toString());
                assertEquals(gson.toJson(p), gson.toJson(back), id.toString());
                class_9129 again = new class_9129();
                c.encode(again, back);
                // Re-encoding the decoded copy must give the same bytes, which catches fields that
                // survive JSON but change on the wire.
                assertArrayEquals(bytes, again.toByteArray(), id.toString());
            });
        }
    }
}
