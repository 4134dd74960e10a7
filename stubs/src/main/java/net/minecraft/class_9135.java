// Stand-in for the game's packet codecs (class_9135, PacketCodecs): the value codecs the mod's payloads use, and a list collector.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public final class class_9135 {
    private class_9135() {
    }

    public static final class_9139<class_9129, Boolean> field_48547 = class_9139.method_56437(class_9129::writeBoolean, class_9129::readBoolean);
    public static final class_9139<class_9129, Long> field_48551 = class_9139.method_56437(class_9129::writeVarLong, class_9129::readVarLong);
    public static final class_9139<class_9129, Float> field_48552 = class_9139.method_56437(class_9129::writeFloat, class_9129::readFloat);
    public static final class_9139<class_9129, String> field_48554 = class_9139.method_56437(
            (buf, s) -> buf.writeString(s, 32767), buf -> buf.readString(32767));
    public static final class_9139<class_9129, Vector3f> field_48558 = class_9139.method_56437(
            (buf, v) -> {
                buf.writeFloat(v.x());
                buf.writeFloat(v.y());
                buf.writeFloat(v.z());
            },
            buf -> new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()));
    public static final class_9139<class_9129, byte[]> field_48987 = class_9139.method_56437(class_9129::writeByteArray, class_9129::readByteArray);
    public static final class_9139<class_9129, Integer> field_49675 = class_9139.method_56437(class_9129::writeInt, class_9129::readInt);

    /** A list: a var-int count, then each element. */
    public static <B extends class_9129, V> class_9139.ResultFunction<B, V, List<V>> method_56363() {
        return element -> class_9139.method_56437(
                (buf, list) -> {
                    buf.writeVarInt(list.size());
                    for (V v : list) {
                        element.encode(buf, v);
                    }
                },
                buf -> {
                    int n = buf.readVarInt();
                    // This stub rejects a count larger than the bytes left and throws
                    // IllegalStateException; the game's list codec caps the count only at
                    // Integer.MAX_VALUE and throws DecoderException.
                    if (n < 0 || n > buf.readableBytes()) {
                        throw new IllegalStateException("List size " + n + " exceeds the bytes left");
                    }
                    List<V> list = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        list.add(element.decode(buf));
                    }
                    return list;
                });
    }
}
