// Stand-in for DataFixerUpper's MapLike: read access to a map-shaped value of some format, by key.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

public interface MapLike<T> {
    T get(T key);

    T get(String key);

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forMap(final Map<T, T> map, final DynamicOps<T> ops) {
        // Unlike DataFixerUpper's forMap view, this one overrides no toString.
        return new MapLike<>() {
            @Override
            public T get(final T key) {
                return map.get(key);
            }

            @Override
            public T get(final String key) {
                return get(ops.createString(key));
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            }
        };
    }
}
