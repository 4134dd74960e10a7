// Stand-in for DataFixerUpper's RecordBuilder: collects a record's encoded fields (and any errors) into one map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final List<Pair<T, T>> entries = new ArrayList<>();
    private final List<Supplier<String>> errors = new ArrayList<>();

    public RecordBuilder(final DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> ops() {
        return ops;
    }

    public RecordBuilder<T> add(final T key, final T value) {
        entries.add(Pair.of(key, value));
        return this;
    }

    public RecordBuilder<T> add(final T key, final DataResult<T> value) {
        value.ifSuccess(v -> add(key, v));
        return withErrorsFrom(value);
    }

    public RecordBuilder<T> add(final String key, final T value) {
        return add(ops.createString(key), value);
    }

    public RecordBuilder<T> add(final String key, final DataResult<T> value) {
        return add(ops.createString(key), value);
    }

    public RecordBuilder<T> withErrorsFrom(final DataResult<?> result) {
        result.error().ifPresent(error -> errors.add(error.messageSupplier()));
        return this;
    }

    /** The fields as a map (merged into the prefix unless it is empty), or the first error. */
    public DataResult<T> build(final T prefix) {
        // All collected errors are joined with "; " and no partial map comes back;
        // DataFixerUpper's builders also carry the fields that did encode as a partial result.
        if (!errors.isEmpty()) {
            final List<Supplier<String>> all = List.copyOf(errors);
            return DataResult.error(() -> String.join("; ", all.stream().map(Supplier::get).toList()));
        }
        if (prefix == null || Objects.equals(prefix, ops.empty())) {
            return DataResult.success(ops.createMap(entries.stream()));
        }
        DataResult<T> result = DataResult.success(prefix);
        for (final Pair<T, T> entry : entries) {
            result = result.flatMap(map -> ops.mergeToMap(map, entry.getFirst(), entry.getSecond()));
        }
        return result;
    }
}
