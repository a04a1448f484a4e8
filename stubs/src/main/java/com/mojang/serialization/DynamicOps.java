// Stand-in for com.mojang.serialization.DynamicOps (Mojang DataFixerUpper): plain, written from the mod's calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** The format a codec writes to and reads from (NbtOps: the stand-in's tags). Kept to the few shapes the codecs need. */
public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number n);
    T createBoolean(boolean b);
    T createString(String s);
    T createList(List<T> values);
    T createMap(Map<String, T> entries);
    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<List<T>> getList(T input);
    /** Entries of a map value, in order. */
    DataResult<Map<String, T>> getMap(T input);
}
