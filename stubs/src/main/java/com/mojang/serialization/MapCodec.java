// Stand-in for com.mojang.serialization.MapCodec (Mojang DataFixerUpper): plain, written from the mod's calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.function.Function;

/** Encodes a value as entries of a map (record fields). */
public abstract class MapCodec<A> {
    /** Adds this value's entries to out. */
    public abstract <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out);
    /**
     * Reads from a plain map of names to values, whereas the library's MapCodec decodes from a
     * MapLike and encodes through a RecordBuilder.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(null); }
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) { return DataResult.success(value); }
        };
    }

    /** One required named field. */
    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                if (input == null) return DataResult.error(() -> "Missing value for field " + name);
                return codec.encodeStart(ops, input).map(t -> { out.put(name, t); return null; });
            }
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T t = input.get(name);
                if (t == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return codec.parse(ops, t);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }
}
