// Stand-in for the game's NBT ops (class_2509, NbtOps): lets codecs write and read NBT elements.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.io.DataOutput;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Unlike the game's NBT ops, this stub's getStream streams only lists and int arrays.
 */
public final class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    /** The empty element (the game's end tag). */
    private static final class_2520 END = new class_2520() {
        @Override
        public byte method_10711() { return 0; }

        @Override
        public void write(DataOutput out) {
        }

        @Override
        public class_2520 method_10707() { return this; }

        @Override
        public String toString() { return "END"; }
    };

    private class_2509() {
    }

    @Override
    public class_2520 empty() { return END; }

    @Override
    public class_2520 createNumeric(Number value) {
        byte type = value instanceof Byte ? class_2520.BYTE
                : value instanceof Short ? class_2520.SHORT
                : value instanceof Integer ? class_2520.INT
                : value instanceof Long ? class_2520.LONG
                : value instanceof Float ? class_2520.FLOAT
                : class_2520.DOUBLE;
        return new class_2520.NbtNumber(type, value);
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2520.NbtNumber n ? DataResult.success(n.value()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public class_2520 createString(String value) { return new class_2520.NbtString(value); }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2520.NbtString s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public class_2520 createList(Stream<class_2520> input) {
        class_2520.NbtList list = new class_2520.NbtList();
        input.forEach(list::add);
        return list;
    }

    @Override
    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        if (input instanceof class_2520.NbtList list) {
            return DataResult.success(list.stream());
        }
        if (input instanceof class_2520.NbtIntArray(int[] a)) {
            return DataResult.success(java.util.Arrays.stream(a).mapToObj(v -> (class_2520) new class_2520.NbtNumber(class_2520.INT, v)));
        }
        // Byte arrays, and any other non-list, come out here as an error; the game's ops stream
        // the elements of byte, int and long arrays alike.
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public class_2520 createMap(Stream<Pair<class_2520, class_2520>> map) {
        class_2487 compound = new class_2487();
        map.forEach(p -> {
            if (!(p.getFirst() instanceof class_2520.NbtString(String key))) {
                throw new IllegalArgumentException("key is not a string: " + p.getFirst());
            }
            if (p.getSecond() != END) {
                compound.method_10566(key, p.getSecond());
            }
        });
        return compound;
    }

    @Override
    public DataResult<Stream<Pair<class_2520, class_2520>>> getMapValues(class_2520 input) {
        if (!(input instanceof class_2487 compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(compound.entries().entrySet().stream()
                .map((Map.Entry<String, class_2520> e) -> Pair.of(createString(e.getKey()), e.getValue())));
    }

    @Override
    public String toString() { return "NBT"; }
}
