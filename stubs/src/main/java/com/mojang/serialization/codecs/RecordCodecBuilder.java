// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder (Mojang DataFixerUpper): plain, written from the mod's calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One record field (getter + field codec); group(...).apply(instance, ctor) builds the record's MapCodec. */
public final class RecordCodecBuilder<O, F> {
    final Function<O, F> getter;
    final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) { return builder.apply(new Instance<>()).codec; }
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) { return mapCodec(builder).codec(); }

    /** Reads every field in order, then builds the value from the decoded fields. */
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> ctor) {
        MapCodec<O> mc = new MapCodec<>() {
            @Override public <T> DataResult<Void> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
                for (RecordCodecBuilder<O, ?> f : fields) {
                    DataResult<Void> r = encodeField(f, input, ops, out);
                    if (r.isError()) return r;
                }
                return DataResult.success(null);
            }
            @Override public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] vals = new Object[fields.size()];
                for (int i = 0; i < vals.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                    vals[i] = r.getOrThrow();
                }
                return DataResult.success(ctor.apply(vals));
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), mc);
    }
    private static <O, F, T> DataResult<Void> encodeField(RecordCodecBuilder<O, F> f, O input, DynamicOps<T> ops, Map<String, T> out) {
        return f.codec.encode(f.getter.apply(input), ops, out);
    }

    @SuppressWarnings("unchecked")
    private static <X> X c(Object o) { return (X) o; }

    public static final class Instance<O> {
        public <F1> G1<O, F1> group(RecordCodecBuilder<O, F1> a) { return new G1<>(a); }
        public <F1, F2> G2<O, F1, F2> group(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b) { return new G2<>(a, b); }
        public <F1, F2, F3> G3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d) { return new G3<>(a, b, d); }
        public <F1, F2, F3, F4> G4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e) { return new G4<>(a, b, d, e); }
        public <F1, F2, F3, F4, F5> G5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e, RecordCodecBuilder<O, F5> f) { return new G5<>(a, b, d, e, f); }
        public <F1, F2, F3, F4, F5, F6> G6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e, RecordCodecBuilder<O, F5> f, RecordCodecBuilder<O, F6> g) { return new G6<>(a, b, d, e, f, g); }
    }

    public record G1<O, F1>(RecordCodecBuilder<O, F1> a) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function<F1, O> ctor) { return build(List.of(a), v -> ctor.apply(c(v[0]))); }
    }
    public record G2<O, F1, F2>(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<F1, F2, O> ctor) { return build(List.of(a, b), v -> ctor.apply(c(v[0]), c(v[1]))); }
    }
    public record G3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function3<F1, F2, F3, O> ctor) { return build(List.of(a, b, d), v -> ctor.apply(c(v[0]), c(v[1]), c(v[2]))); }
    }
    public record G4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<F1, F2, F3, F4, O> ctor) { return build(List.of(a, b, d, e), v -> ctor.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]))); }
    }
    public record G5<O, F1, F2, F3, F4, F5>(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e, RecordCodecBuilder<O, F5> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function5<F1, F2, F3, F4, F5, O> ctor) { return build(List.of(a, b, d, e, f), v -> ctor.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]))); }
    }
    public record G6<O, F1, F2, F3, F4, F5, F6>(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e, RecordCodecBuilder<O, F5> f, RecordCodecBuilder<O, F6> g) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function6<F1, F2, F3, F4, F5, F6, O> ctor) { return build(List.of(a, b, d, e, f, g), v -> ctor.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]), c(v[5]))); }
    }
}
