// Stand-in for net.minecraft.nbt.NbtOps (Minecraft): plain, written from the mod's calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** Codecs write the stand-in's tags through this: numbers keep their Java type's tag. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag createNumeric(Number n) {
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Short s) return ShortTag.valueOf(s);
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(n.doubleValue());
    }
    @Override public Tag createBoolean(boolean b) { return ByteTag.valueOf(b); }
    @Override public DataResult<Number> getNumberValue(Tag t) { return t instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + t); }
    @Override public DataResult<Boolean> getBooleanValue(Tag t) { return getNumberValue(t).map(n -> n.byteValue() != 0); }
}
