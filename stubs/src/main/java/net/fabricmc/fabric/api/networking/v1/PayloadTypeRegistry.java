// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, per direction, for the host to route payloads through.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host side: {@link #get} gives the codec registered for a payload's id ({@code payload.method_56479()}),
 * to encode a sent payload to bytes and decode it again on the other side; {@link #codecs} lists them all.
 */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");

    private final String name;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ? extends class_8710>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(final String name) {
        this.name = name;
    }

    /** Payloads the client sends to the server. */
    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    /** Payloads the server sends to the client. */
    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /** IllegalArgumentException if the id already has a codec in this direction. */
    public synchronized <T extends class_8710> void register(final class_8710.class_9154<T> id, final class_9139<? super B, T> codec) {
        if (codecs.containsKey(id)) {
            throw new IllegalArgumentException("Packet type " + id + " is already registered in " + name + "!");
        }
        codecs.put(id, codec);
    }

    // ---- host side ----

    /** The codec registered for the id, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends class_8710> class_9139<? super B, T> get(final class_8710.class_9154<T> id) {
        return (class_9139<? super B, T>) codecs.get(id);
    }

    public synchronized boolean contains(final class_8710.class_9154<?> id) {
        return codecs.containsKey(id);
    }

    public synchronized Map<class_8710.class_9154<?>, class_9139<? super B, ? extends class_8710>> codecs() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(codecs));
    }

    @Override
    public String toString() {
        return "PayloadTypeRegistry[" + name + "]";
    }
}
