// Stand-in for net.minecraft.nbt.ByteTag (Minecraft): plain, written from the mod's calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }
    /**
     * Unlike Minecraft's cache, each call makes a new tag.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }
    public static ByteTag valueOf(boolean b) { return new ByteTag((byte) (b ? 1 : 0)); }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public Number getAsNumber() { return data; }
    @Override String suffix() { return "b"; }
}
