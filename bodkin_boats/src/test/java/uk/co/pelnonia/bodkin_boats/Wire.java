/*
 * Records each payload the server sends by installing, in tap, a sender that appends to SENT and
 * then calls the previous sender, so delivery goes on. Call tap after the game starts, because
 * each start sets a fresh sender, then read SENT through payloads or sent.
 */
package uk.co.pelnonia.bodkin_boats;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/** Test helper: records the payloads the server sends (still delivered). */
public final class Wire {
    public record Sent(class_3222 to, class_8710 payload) {
    }

    /**
     * Copy-on-write, so the streams in payloads and sent walk a snapshot, and sends added
     * meanwhile cannot break them.
     */
    public static final List<Sent> SENT = new CopyOnWriteArrayList<>();

    private Wire() {
    }

    @SuppressWarnings("unchecked")
    /** Wraps the sender of the game started last; its connection sets a new one each start. */
    public static void tap() throws Exception {
        SENT.clear();
        Field f = ServerPlayNetworking.class.getDeclaredField("sender");
        f.setAccessible(true);
        BiConsumer<class_3222, class_8710> original = (BiConsumer<class_3222, class_8710>) f.get(null);
        ServerPlayNetworking.setSender((player, payload) -> {
            SENT.add(new Sent(player, payload));
            original.accept(player, payload);
        });
    }

    public static Stream<class_8710> payloads() {
        return SENT.stream().map(Sent::payload);
    }

    /**
     * Matches the recipient by identity, so pass the same player object the server sent to.
     */
    public static <T> List<T> sent(class_3222 to, Class<T> type) {
        return SENT.stream().filter(s -> s.to() == to && type.isInstance(s.payload())).map(s -> type.cast(s.payload())).toList();
    }
}
