// Stand-in for com.mojang.serialization.Codec (Mojang DataFixerUpper): plain, written from the mod's calls.
package com.mojang.serialization;

import java.util.function.Function;

/** Encodes values of A into any DynamicOps format and decodes them back. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Integer> INT = number(Number::intValue);
    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Boolean> BOOL = of(DynamicOps::createBoolean, DynamicOps::getBooleanValue);

    interface Encoder<A> { <T> T encode(DynamicOps<T> ops, A value); }
    interface Decoder<A> { <T> DataResult<A> decode(DynamicOps<T> ops, T input); }

    private static <N extends Number> Codec<N> number(Function<Number, N> cast) {
        return new Codec<>() {
            // Every number type is encoded through createNumeric, whereas the library's INT and
            // FLOAT call createInt and createFloat, so a format may store them as different types.
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N input) { return DataResult.success(ops.createNumeric(input)); }
            @Override public <T> DataResult<N> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(cast); }
        };
    }
    private static <A> Codec<A> of(Encoder<A> enc, Decoder<A> dec) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return DataResult.success(enc.encode(ops, input)); }
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return dec.decode(ops, input); }
        };
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }
}
