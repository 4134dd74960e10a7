// Stand-in for DataFixerUpper's MapCodec: encodes a value as entries of a map (a record's field, or a whole record).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike DataFixerUpper's MapCodec, this stub declares no keys(ops) and keeps no key compressor,
 * so nothing here reads or writes compressed, list-shaped maps.
 */
public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    /** This field of a record, read from the record with the getter when encoding. */
    public final <O> RecordCodecBuilder<O, A> forGetter(final Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** A codec of the value as a whole map. */
    public Codec<A> codec() {
        final MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(final A input, final DynamicOps<T> ops, final T prefix) {
                // DataFixerUpper starts from compressedBuilder(ops), which builds a list when the
                // ops compress maps; this stub always starts a plain map builder.
                return self.encode(input, ops, new RecordBuilder<>(ops)).build(prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
            }

            @Override
            public String toString() {
                return self.toString();
            }
        };
    }

    public <S> MapCodec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from) {
        final MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> RecordBuilder<T> encode(final S input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    public static <A> MapCodec<A> unit(final A value) {
        return unit(() -> value);
    }

    /** Writes nothing; reads as the supplied value. */
    public static <A> MapCodec<A> unit(final Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> RecordBuilder<T> encode(final A input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                return prefix;
            }
        };
    }

    /** The named entry of a map, required: "No key NAME in MAP" when absent. */
    static <A> MapCodec<A> field(final String name, final Codec<A> elementCodec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final T value = input.get(name);
                if (value == null) {
                    // DataFixerUpper's message prints the MapLike itself; this stub lists its
                    // entries, so the error text differs.
                    return DataResult.error(() -> "No key " + name + " in " + input.entries().toList());
                }
                return elementCodec.parse(ops, value);
            }

            @Override
            public <T> RecordBuilder<T> encode(final A input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                return prefix.add(name, elementCodec.encodeStart(ops, input));
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + elementCodec + "]";
            }
        };
    }

    /** The named entry of a map, optional: absent reads as empty, empty writes nothing. */
    static <A> MapCodec<Optional<A>> optionalField(final String name, final Codec<A> elementCodec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return elementCodec.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> RecordBuilder<T> encode(final Optional<A> input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                if (input.isPresent()) {
                    return prefix.add(name, elementCodec.encodeStart(ops, input.get()));
                }
                return prefix;
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + elementCodec + "]";
            }
        };
    }
}
