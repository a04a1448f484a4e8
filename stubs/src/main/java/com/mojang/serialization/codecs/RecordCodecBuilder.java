// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder (Mojang DataFixerUpper): plain, written from the mod's calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One record field (getter + field codec); group(...).apply(instance, ctor) builds the record's MapCodec. */
public final class RecordCodecBuilder<O, F> {
    final Function<O, F> getter;
    final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) { return builder.apply(new Instance<>()).codec; }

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
                    // Decoding stops at the first failing field and reports only its message,
                    // while DataFixerUpper's record codec tries every field and joins the messages
                    // of all that fail.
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
        /**
         * Only groups of four and five fields exist in this stub, while DataFixerUpper's Instance
         * offers group for one up to sixteen fields.
         */
        public <F1, F2, F3, F4> G4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e) { return new G4<>(a, b, d, e); }
        public <F1, F2, F3, F4, F5> G5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e, RecordCodecBuilder<O, F5> f) { return new G5<>(a, b, d, e, f); }
    }

    public record G4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<F1, F2, F3, F4, O> ctor) { return build(List.of(a, b, d, e), v -> ctor.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]))); }
    }
    public record G5<O, F1, F2, F3, F4, F5>(RecordCodecBuilder<O, F1> a, RecordCodecBuilder<O, F2> b, RecordCodecBuilder<O, F3> d, RecordCodecBuilder<O, F4> e, RecordCodecBuilder<O, F5> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function5<F1, F2, F3, F4, F5, O> ctor) { return build(List.of(a, b, d, e, f), v -> ctor.apply(c(v[0]), c(v[1]), c(v[2]), c(v[3]), c(v[4]))); }
    }
}
