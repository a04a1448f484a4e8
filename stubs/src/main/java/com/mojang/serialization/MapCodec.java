// Stand-in for com.mojang.serialization.MapCodec (Mojang DataFixerUpper): plain, written from the mod's calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Encodes a value as entries of a map (record fields); codec() turns it into a whole-value codec. */
public abstract class MapCodec<A> {
    /** Adds this value's entries to out. */
    public abstract <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out);
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(null); }
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) { return DataResult.success(value.get()); }
        };
    }

    /** One named field; optional fields may be missing (then def) and are not written when null. */
    static <A> MapCodec<A> field(String name, Codec<A> codec, A def, boolean optional) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                if (input == null || optional && input.equals(def)) {
                    return optional ? DataResult.success(null) : DataResult.error(() -> "Missing value for field " + name);
                }
                return codec.encodeStart(ops, input).map(t -> { out.put(name, t); return null; });
            }
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T t = input.get(name);
                if (t == null) return optional ? DataResult.success(def) : DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return codec.parse(ops, t);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(S input, DynamicOps<T> ops, Map<String, T> out) { return self.encode(from.apply(input), ops, out); }
            @Override public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) { return self.decode(ops, input).map(to); }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                Map<String, T> out = new LinkedHashMap<>();
                return self.encode(input, ops, out).map(v -> ops.createMap(out));
            }
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return ops.getMap(input).flatMap(m -> self.decode(ops, m)); }
        };
    }
}
