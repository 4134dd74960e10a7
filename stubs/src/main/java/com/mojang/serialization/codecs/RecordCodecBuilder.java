// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record's codec from its fields (codec + getter) and its constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Use: {@code RecordCodecBuilder.create(instance -> instance.group(A.CODEC.fieldOf("a").forGetter(R::a), ...)
 * .apply(instance, R::new))}. Encoding writes each field through its getter; decoding reads every field
 * (the first missing or bad one is the error) and calls the constructor.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(final Function<O, F> getter, final MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(final Function<O, F> getter, final MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Instance<O> instance() {
        return new Instance<>();
    }

    public static <O> Codec<O> create(final Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(final Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    @SuppressWarnings("unchecked")
    private static <O> RecordCodecBuilder<O, O> combine(final List<RecordCodecBuilder<O, ?>> fields, final Function<Object[], O> constructor) {
        final MapCodec<O> codec = new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    final DataResult<?> value = fields.get(i).codec.decode(ops, input);
                    // Decoding stops at the first field that fails and reports only that field's
                    // message; DataFixerUpper's record codecs try every field and join all their
                    // errors with "; ".
                    if (value.isError()) {
                        return DataResult.error(value.error().get().messageSupplier());
                    }
                    values[i] = value.getOrThrow();
                }
                return DataResult.success(constructor.apply(values));
            }

            @Override
            public <T> RecordBuilder<T> encode(final O input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                RecordBuilder<T> builder = prefix;
                for (final RecordCodecBuilder<O, ?> field : fields) {
                    builder = encodeField((RecordCodecBuilder<O, Object>) field, input, ops, builder);
                }
                return builder;
            }

            @Override
            public String toString() {
                return "RecordCodec" + fields.stream().map(f -> f.codec.toString()).toList();
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), codec);
    }

    private static <O, T> RecordBuilder<T> encodeField(final RecordCodecBuilder<O, Object> field, final O input, final DynamicOps<T> ops, final RecordBuilder<T> builder) {
        return field.codec.encode(field.getter.apply(input), ops, builder);
    }

    /** What the builder lambda receives: groups the fields. */
    public static final class Instance<O> {
        /**
         * Groups of one to six fields only; DataFixerUpper's Instance.group takes up to sixteen.
         */
        public <T1> P1<O, T1> group(final RecordCodecBuilder<O, T1> f1) {
            return new P1<>(List.of(f1));
        }

        public <T1, T2> P2<O, T1, T2> group(final RecordCodecBuilder<O, T1> f1, final RecordCodecBuilder<O, T2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(final RecordCodecBuilder<O, T1> f1, final RecordCodecBuilder<O, T2> f2, final RecordCodecBuilder<O, T3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(final RecordCodecBuilder<O, T1> f1, final RecordCodecBuilder<O, T2> f2, final RecordCodecBuilder<O, T3> f3, final RecordCodecBuilder<O, T4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(final RecordCodecBuilder<O, T1> f1, final RecordCodecBuilder<O, T2> f2, final RecordCodecBuilder<O, T3> f3, final RecordCodecBuilder<O, T4> f4, final RecordCodecBuilder<O, T5> f5) {
            return new P5<>(List.of(f1, f2, f3, f4, f5));
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(final RecordCodecBuilder<O, T1> f1, final RecordCodecBuilder<O, T2> f2, final RecordCodecBuilder<O, T3> f3, final RecordCodecBuilder<O, T4> f4, final RecordCodecBuilder<O, T5> f5, final RecordCodecBuilder<O, T6> f6) {
            return new P6<>(List.of(f1, f2, f3, f4, f5, f6));
        }
    }

    /** 1 field(s) of a record, waiting for the constructor. */
    public static final class P1<O, T1> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P1(final List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final Function<T1, O> function) {
            // The instance argument is ignored in this stub, where only the field list builds the
            // codec; in DataFixerUpper the products are applied through that instance.
            return combine(fields, v -> function.apply((T1) v[0]));
        }
    }

    /** 2 field(s) of a record, waiting for the constructor. */
    public static final class P2<O, T1, T2> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P2(final List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final BiFunction<T1, T2, O> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }

    /** 3 field(s) of a record, waiting for the constructor. */
    public static final class P3<O, T1, T2, T3> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P3(final List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final Function3<T1, T2, T3, O> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    /** 4 field(s) of a record, waiting for the constructor. */
    public static final class P4<O, T1, T2, T3, T4> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P4(final List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final Function4<T1, T2, T3, T4, O> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    /** 5 field(s) of a record, waiting for the constructor. */
    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P5(final List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final Function5<T1, T2, T3, T4, T5, O> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    /** 6 field(s) of a record, waiting for the constructor. */
    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P6(final List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }
}
