/*
 * Stand-in for DataFixerUpper's DataResult: a value or an error message, where an error may still
 * carry the part that was read.
 */
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** The outcome of encoding or decoding: a result, or an error with an optional partial result. */
public final class DataResult<R> {

    /** The result, or an error's partial result; null when an error has none. */
    private final R value;
    /** Null on success. */
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message);
    }

    /** Maps the result, or an error's partial result, keeping the error. */
    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) {
        return new DataResult<>(value == null ? null : f.apply(value), error);
    }

    /** Chains another step on the result (or partial); both steps' errors are kept, joined by "; ". */
    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) {
        if (value == null) return new DataResult<>(null, error);
        DataResult<R2> next = f.apply(value);
        if (error == null) return next;
        return new DataResult<>(next.value, next.error == null ? error : () -> error.get() + "; " + next.error.get());
    }

    public Optional<R> result() {
        return error == null ? Optional.of(value) : Optional.empty();
    }

    /** Hands an error's message to {@code onError} and returns the result or the partial result read so far. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error.get());
        return Optional.ofNullable(value);
    }
}
