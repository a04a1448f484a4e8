// Stand-in for net.minecraft.nbt.NumericTag (Minecraft): plain, written from the mod's calls.
package net.minecraft.nbt;

/** Byte/short/int/long/float/double tags share one number; immutable, so copy() is this. */
public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();
    public long getAsLong() { return getAsNumber().longValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public short getAsShort() { return getAsNumber().shortValue(); }
    public byte getAsByte() { return getAsNumber().byteValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    @Override public Tag copy() { return this; }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber()); }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
    /**
     * Gives the number without its suffix, "5" for a byte 5, where Minecraft's getAsString prints
     * the tag's text, "5b".
     */
    @Override public String getAsString() { return getAsNumber().toString(); }
    @Override public String toString() { return getAsNumber() + suffix(); }
    abstract String suffix();
}
