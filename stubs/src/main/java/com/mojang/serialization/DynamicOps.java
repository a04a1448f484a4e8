// Stand-in for com.mojang.serialization.DynamicOps (Mojang DataFixerUpper): plain, written from the mod's calls.
package com.mojang.serialization;

/** The format a codec writes to and reads from (NbtOps: the stand-in's tags). Kept to the shapes the codecs need. */
public interface DynamicOps<T> {
    T createNumeric(Number n);
    T createBoolean(boolean b);
    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
}
