// Stand-in for Fabric API's client play networking: receivers kept by payload id for the host to deliver to, sends handed to a sender the host sets.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    private static Consumer<class_8710> sender = null;
    private static Predicate<class_8710.class_9154<?>> serverAccepts = type -> false;

    private ClientPlayNetworking() {
    }

    /**
     * Returns false, and keeps the first handler, when the id already has one.
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type)) {
            return false;
        }
        RECEIVERS.put(type, handler);
        return true;
    }

    public static void send(class_8710 payload) {
        if (sender == null) {
            throw new IllegalStateException("Cannot send payloads when not in game!");
        }
        sender.accept(payload);
    }

    /**
     * True only while connected and the server side takes this payload id.
     */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return sender != null && serverAccepts.test(type);
    }

    // ---- host side ----

    /**
     * Called by the host on join: where sent payloads go, and which ids the server takes.
     */
    public static void connect(Consumer<class_8710> payloadSender, Predicate<class_8710.class_9154<?>> serverAcceptsType) {
        sender = payloadSender;
        serverAccepts = serverAcceptsType;
    }

    /**
     * Called by the host on leaving: send throws and canSend is false until the next connect.
     */
    public static void disconnect() {
        sender = null;
        serverAccepts = type -> false;
    }

    public static Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> receivers() {
        return Collections.unmodifiableMap(RECEIVERS);
    }

    /**
     * Hands a decoded payload to the receiver registered for its id; false when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean deliver(T payload, Context context) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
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

    /**
     * What a receiver gets besides the payload: the client and its player.
     */
    public record Context(class_310 client, class_746 player) {
    }
}
