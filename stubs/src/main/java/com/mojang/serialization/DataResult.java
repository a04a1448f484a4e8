// Stand-in for com.mojang.serialization.DataResult (Mojang DataFixerUpper): plain, written from the mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a value or an error message. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * Calls the supplier at once, while DataFixerUpper's error keeps the supplier and calls it
     * only when the message is read.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }

    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }
    public Optional<String> errorMessage() { return Optional.ofNullable(error); }
    public R getOrThrow() {
        if (isError()) throw new IllegalStateException(error);
        return value;
    }
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return isSuccess() ? success(f.apply(value)) : new DataResult<>(null, error); }
    @Override public String toString() { return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error + "']"; }
}
