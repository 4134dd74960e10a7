// Stand-in for DataFixerUpper's Codec: encodes a value into a format (DynamicOps) and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(final DynamicOps<T> ops, final A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(final DynamicOps<T> ops, final T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default MapCodec<A> fieldOf(final String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(final String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(final String name, final A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default <S> Codec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(final Function<? super A, ? extends DataResult<? extends S>> to, final Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> flatXmap(final Function<? super A, ? extends DataResult<? extends S>> to, final Function<? super S, ? extends DataResult<? extends A>> from) {
        final Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(final S input, final DynamicOps<T> ops, final T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(final DynamicOps<T> ops, final T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }
        };
    }

    default Codec<A> validate(final Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    static <E> Codec<List<E>> list(final Codec<E> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(final List<E> input, final DynamicOps<T> ops, final T prefix) {
                final List<T> encoded = new ArrayList<>(input.size());
                for (final E element : input) {
                    final DataResult<T> result = elementCodec.encodeStart(ops, element);
                    // On the first element that fails to encode, this stub returns that element's
                    // error alone, while the library's list codec goes on through the remaining
                    // elements and gathers their errors.
                    if (result.isError()) {
                        return DataResult.error(result.error().get().messageSupplier());
                    }
                    encoded.add(result.getOrThrow());
                }
                return ops.mergeToList(prefix, encoded);
            }

            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getStream(input).flatMap(stream -> {
                    final List<E> elements = new ArrayList<>();
                    for (final T element : stream.toList()) {
                        final DataResult<E> result = elementCodec.parse(ops, element);
                        // Decoding likewise stops at the first failing element and gives a plain
                        // error with no partial list, unlike the library, which keeps decoding and
                        // returns the elements that did decode as a partial result.
                        if (result.isError()) {
                            return DataResult.error(result.error().get().messageSupplier());
                        }
                        elements.add(result.getOrThrow());
                    }
                    return DataResult.success(Pair.of(elements, ops.empty()));
                });
            }

            @Override
            public String toString() {
                return "ListCodec[" + elementCodec + "]";
            }
        };
    }

    /** A codec of a primitive: how to make it and how to read it in a format. */
    private static <A> Codec<A> primitive(final String name, final Reader<A> reader, final Writer<A> writer) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(final A input, final DynamicOps<T> ops, final T prefix) {
                return ops.mergeToPrimitive(prefix, writer.write(ops, input));
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) {
                return reader.read(ops, input).map(a -> Pair.of(a, ops.empty()));
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    interface Reader<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }

    interface Writer<A> {
        <T> T write(DynamicOps<T> ops, A value);
    }

    Codec<Boolean> BOOL = primitive("Bool", new Reader<>() {
        public <T> DataResult<Boolean> read(final DynamicOps<T> ops, final T input) {
            return ops.getBooleanValue(input);
        }
    }, new Writer<>() {
        public <T> T write(final DynamicOps<T> ops, final Boolean value) {
            return ops.createBoolean(value);
        }
    });

    Codec<Byte> BYTE = primitive("Byte", new Reader<>() {
        public <T> DataResult<Byte> read(final DynamicOps<T> ops, final T input) {
            return ops.getNumberValue(input).map(Number::byteValue);
        }
    }, new Writer<>() {
        public <T> T write(final DynamicOps<T> ops, final Byte value) {
            return ops.createByte(value);
        }
    });

    Codec<Short> SHORT = primitive("Short", new Reader<>() {
        public <T> DataResult<Short> read(final DynamicOps<T> ops, final T input) {
            return ops.getNumberValue(input).map(Number::shortValue);
        }
    }, new Writer<>() {
        public <T> T write(final DynamicOps<T> ops, final Short value) {
            return ops.createShort(value);
        }
    });

    Codec<Integer> INT = primitive("Int", new Reader<>() {
        public <T> DataResult<Integer> read(final DynamicOps<T> ops, final T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    }, new Writer<>() {
        public <T> T write(final DynamicOps<T> ops, final Integer value) {
            return ops.createInt(value);
        }
    });

    Codec<Long> LONG = primitive("Long", new Reader<>() {
        public <T> DataResult<Long> read(final DynamicOps<T> ops, final T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }
    }, new Writer<>() {
        public <T> T write(final DynamicOps<T> ops, final Long value) {
            return ops.createLong(value);
        }
    });

    Codec<Float> FLOAT = primitive("Float", new Reader<>() {
        public <T> DataResult<Float> read(final DynamicOps<T> ops, final T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }
    }, new Writer<>() {
        public <T> T write(final DynamicOps<T> ops, final Float value) {
            return ops.createFloat(value);
        }
    });

    Codec<Double> DOUBLE = primitive("Double", new Reader<>() {
        public <T> DataResult<Double> read(final DynamicOps<T> ops, final T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }
    }, new Writer<>() {
        public <T> T write(final DynamicOps<T> ops, final Double value) {
            return ops.createDouble(value);
        }
    });

    Codec<String> STRING = primitive("String", new Reader<>() {
        public <T> DataResult<String> read(final DynamicOps<T> ops, final T input) {
            return ops.getStringValue(input);
        }
    }, new Writer<>() {
        public <T> T write(final DynamicOps<T> ops, final String value) {
            return ops.createString(value);
        }
    });

    Codec<IntStream> INT_STREAM = primitive("IntStream", new Reader<>() {
        public <T> DataResult<IntStream> read(final DynamicOps<T> ops, final T input) {
            return ops.getIntStream(input);
        }
    }, new Writer<>() {
        public <T> T write(final DynamicOps<T> ops, final IntStream value) {
            return ops.createIntList(value);
        }
    });

    static Codec<Integer> intRange(final int min, final int max) {
        return INT.validate(value -> value >= min && value <= max ? DataResult.success(value) : DataResult.error(() -> "Value must be within range [" + min + ";" + max + "]: " + value));
    }

    static Codec<Float> floatRange(final float min, final float max) {
        return FLOAT.validate(value -> value >= min && value <= max ? DataResult.success(value) : DataResult.error(() -> "Value must be within range [" + min + ";" + max + "]: " + value));
    }

    static Codec<Double> doubleRange(final double min, final double max) {
        return DOUBLE.validate(value -> value >= min && value <= max ? DataResult.success(value) : DataResult.error(() -> "Value must be within range [" + min + ";" + max + "]: " + value));
    }

    static <A> Codec<A> unit(final A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(final Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }
}
