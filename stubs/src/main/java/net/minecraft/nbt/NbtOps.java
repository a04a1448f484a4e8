// Stand-in for net.minecraft.nbt.NbtOps (Minecraft): plain, written from the mod's calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Codecs write the stand-in's tags through this: numbers keep their Java type's tag, maps are compounds. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag empty() { return new CompoundTag(); }
    @Override public Tag createNumeric(Number n) {
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Short s) return ShortTag.valueOf(s);
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(n.doubleValue());
    }
    @Override public Tag createBoolean(boolean b) { return ByteTag.valueOf(b); }
    @Override public Tag createString(String s) { return StringTag.valueOf(s); }
    @Override public Tag createList(List<Tag> values) {
        ListTag l = new ListTag();
        l.addAll(values);
        return l;
    }
    @Override public Tag createMap(Map<String, Tag> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach(c::put);
        return c;
    }
    @Override public DataResult<Number> getNumberValue(Tag t) { return t instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + t); }
    @Override public DataResult<Boolean> getBooleanValue(Tag t) { return getNumberValue(t).map(n -> n.byteValue() != 0); }
    @Override public DataResult<String> getStringValue(Tag t) { return t instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + t); }
    @Override public DataResult<List<Tag>> getList(Tag t) { return t instanceof ListTag l ? DataResult.success(new ArrayList<>(l)) : DataResult.error(() -> "Not a list: " + t); }
    @Override public DataResult<Map<String, Tag>> getMap(Tag t) {
        if (!(t instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + t);
        Map<String, Tag> m = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) m.put(k, c.get(k));
        return DataResult.success(m);
    }
}
