// Stand-in for Fabric API's server play networking: receivers kept by payload id for the host to deliver to, sends handed to a sender the host sets.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

/**
 * Host side: {@link #setSender} says where {@code send(player, payload)} goes (e.g. encode through the
 * playS2C codec, decode, hand to the client); {@link #setClientAccepts} says which ids a player's client
 * takes (for canSend); {@link #deliver} hands a payload that came from a client to its receiver.
 */
public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    private static BiConsumer<class_3222, class_8710> sender = null;
    private static BiPredicate<class_3222, class_8710.class_9154<?>> clientAccepts = (player, type) -> true;

    private ServerPlayNetworking() {
    }

    /** Returns false, and keeps the first handler, when the id already has one. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(final class_8710.class_9154<T> type, final PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type)) {
            return false;
        }
        RECEIVERS.put(type, handler);
        return true;
    }

    /**
     * Sends a payload to one player. IllegalArgumentException if its id has no playS2C codec,
     * IllegalStateException if the host set no sender.
     */
    public static void send(final class_3222 player, final class_8710 payload) {
        if (!PayloadTypeRegistry.playS2C().contains(payload.method_56479())) {
            throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered with playS2C");
        }
        final BiConsumer<class_3222, class_8710> current = sender;
        if (current == null) {
            throw new IllegalStateException("No connection to send payloads on");
        }
        current.accept(player, payload);
    }

    /** True when the id has a playS2C codec, a sender is set and the player's client takes the id. */
    public static boolean canSend(final class_3222 player, final class_8710.class_9154<?> type) {
        return sender != null && PayloadTypeRegistry.playS2C().contains(type) && clientAccepts.test(player, type);
    }

    /** A sender bound to one player (what JOIN listeners receive). */
    public static PacketSender getSender(final class_3222 player) {
        return payload -> send(player, payload);
    }

    // ---- host side ----

    public static void setSender(final BiConsumer<class_3222, class_8710> payloadSender) {
        sender = payloadSender;
    }

    public static void setClientAccepts(final BiPredicate<class_3222, class_8710.class_9154<?>> accepts) {
        clientAccepts = accepts;
    }

    public static synchronized Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> receivers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(RECEIVERS));
    }

    /** Hands a decoded payload from a player's client to the receiver registered for its id; false when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean deliver(final T payload, final Context context) {
        final PlayPayloadHandler<T> handler;
        synchronized (ServerPlayNetworking.class) {
            handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        }
        if (handler == null) {
            return false;
        }
        handler.receive(payload, context);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a receiver gets besides the payload: the sending player and the server. */
    public record Context(class_3222 player, MinecraftServer server) {
        public PacketSender responseSender() {
            return getSender(player);
        }
    }
}
