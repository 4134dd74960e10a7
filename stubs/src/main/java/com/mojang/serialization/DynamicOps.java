// Stand-in for DataFixerUpper's DynamicOps: how to build and read values of one format (e.g. the game's NBT).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * A format implements the eleven abstract methods; everything else is derived from them (a format may
 * still override any of them, e.g. createInt to make an int tag).
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> input);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

    default T createByte(final byte value) {
        return createNumeric(value);
    }

    default T createShort(final short value) {
        return createNumeric(value);
    }

    default T createInt(final int value) {
        return createNumeric(value);
    }

    default T createLong(final long value) {
        return createNumeric(value);
    }

    default T createFloat(final float value) {
        return createNumeric(value);
    }

    default T createDouble(final double value) {
        return createNumeric(value);
    }

    default T createBoolean(final boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(final T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default Number getNumberValue(final T input, final Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default T createMap(final Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default DataResult<MapLike<T>> getMap(final T input) {
        return getMapValues(input).map(entries -> {
            final Map<T, T> map = new LinkedHashMap<>();
            // A key that occurs twice keeps its last value here, whereas the library collects the
            // entries with Collectors.toMap and turns a duplicate key into an error result.
            entries.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    default T createIntList(final IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    default DataResult<IntStream> getIntStream(final T input) {
        return getStream(input).flatMap(stream -> {
            final List<T> list = stream.toList();
            final int[] values = new int[list.size()];
            for (int i = 0; i < values.length; i++) {
                final DataResult<Number> number = getNumberValue(list.get(i));
                if (number.isError()) {
                    return DataResult.error(() -> "Some elements are not ints: " + input);
                }
                values[i] = number.getOrThrow().intValue();
            }
            return DataResult.success(IntStream.of(values));
        });
    }

    /** A primitive value on its own: only an empty prefix can take it. */
    default DataResult<T> mergeToPrimitive(final T prefix, final T value) {
        if (prefix == null || Objects.equals(prefix, empty())) {
            return DataResult.success(value);
        }
        return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix);
    }

    /** A list with the value appended; an empty prefix starts a new list. */
    default DataResult<T> mergeToList(final T list, final T value) {
        return mergeToList(list, List.of(value));
    }

    default DataResult<T> mergeToList(final T list, final List<T> values) {
        // In the library each format implements the single-value mergeToList, and this list form
        // merges the values one by one through it; the stub reverses that and builds the result
        // from getStream and createList unless a format overrides it.
        if (list == null || Objects.equals(list, empty())) {
            return DataResult.success(createList(values.stream()));
        }
        return getStream(list).map(stream -> createList(Stream.concat(stream, values.stream())));
    }

    /** A map with the entry added; an empty prefix starts a new map. */
    default DataResult<T> mergeToMap(final T map, final T key, final T value) {
        return mergeToMap(map, Map.of(key, value));
    }

    default DataResult<T> mergeToMap(final T map, final Map<T, T> values) {
        if (map == null || Objects.equals(map, empty())) {
            return DataResult.success(createMap(values));
        }
        return getMapValues(map).map(entries -> {
            final Map<T, T> merged = new LinkedHashMap<>();
            entries.forEach(p -> merged.put(p.getFirst(), p.getSecond()));
            merged.putAll(values);
            return createMap(merged);
        });
    }

    default T remove(final T input, final String key) {
        final T keyValue = createString(key);
        return getMapValues(input)
            .map(entries -> createMap(entries.filter(p -> !Objects.equals(p.getFirst(), keyValue))))
            .result().orElse(input);
    }

    default DataResult<T> get(final T input, final String key) {
        return getMap(input).flatMap(map -> {
            final T value = map.get(key);
            return value == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(value);
        });
    }

    /** The same value in another format: maps, lists, strings and numbers are carried over. */
    default <U> U convertTo(final DynamicOps<U> outOps, final T input) {
        // In the library each format must write its own convertTo, remove and single-value merges;
        // this stub's default tries map, list, string and number in turn and gives outOps.empty()
        // for input that is none of them.
        if (Objects.equals(input, empty())) {
            return outOps.empty();
        }
        final DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            return outOps.createMap(map.getOrThrow().map(p -> Pair.of(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond()))));
        }
        final DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            return outOps.createList(list.getOrThrow().map(e -> convertTo(outOps, e)));
        }
        final DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return outOps.createString(string.getOrThrow());
        }
        final DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return outOps.createNumeric(number.getOrThrow());
        }
        return outOps.empty();
    }
}
