// Stand-in for DataFixerUpper's DataResult: a codec's outcome, either a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> errorMessage;

    private DataResult(final R value, final Supplier<String> errorMessage) {
        this.value = value;
        this.errorMessage = errorMessage;
    }

    public static <R> DataResult<R> success(final R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(final Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return errorMessage == null;
    }

    public boolean isError() {
        return errorMessage != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(errorMessage)) : Optional.empty();
    }

    /**
     * Errors in this stub hold no partial value, so after the message is reported this gives an
     * empty Optional, while in the library an error may carry a partial result, which both
     * resultOrPartial forms return.
     */
    public Optional<R> resultOrPartial(final Consumer<String> onError) {
        if (isError()) {
            onError.accept(errorMessage.get());
        }
        return result();
    }

    public Optional<R> resultOrPartial() {
        return result();
    }

    /** The value; IllegalStateException with the error message if this is an error. */
    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(final Function<String, E> exceptionSupplier) throws E {
        if (isError()) {
            throw exceptionSupplier.apply(errorMessage.get());
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(final Function<? super R, ? extends T> function) {
        return isSuccess() ? success(function.apply(value)) : (DataResult<T>) this;
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(final Function<? super R, ? extends DataResult<T>> function) {
        return isSuccess() ? function.apply(value) : (DataResult<T>) this;
    }

    public DataResult<R> mapError(final java.util.function.UnaryOperator<String> function) {
        if (isSuccess()) {
            return this;
        }
        final Supplier<String> message = errorMessage;
        return error(() -> function.apply(message.get()));
    }

    public DataResult<R> ifSuccess(final Consumer<? super R> consumer) {
        if (isSuccess()) {
            consumer.accept(value);
        }
        return this;
    }

    public DataResult<R> ifError(final Consumer<? super Error<R>> consumer) {
        if (isError()) {
            consumer.accept(new Error<>(errorMessage));
        }
        return this;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + errorMessage.get() + "']";
    }

    /** The error side of a result: its message. */
    public static final class Error<R> {
        private final Supplier<String> messageSupplier;

        Error(final Supplier<String> messageSupplier) {
            this.messageSupplier = messageSupplier;
        }

        public String message() {
            return messageSupplier.get();
        }

        public Supplier<String> messageSupplier() {
            return messageSupplier;
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "']";
        }
    }
}
