// Stand-in for net.minecraft.network.FriendlyByteBuf (Minecraft): plain, written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * A view over a netty buffer sharing its contents and indices. Delegation comes from netty's SwappedByteBuf
 * wrapped around the source's little-endian view: the two byte swaps cancel, so values stay big-endian.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source.order(ByteOrder.LITTLE_ENDIAN)); }

    public int readVarInt() { return VarInt.read(this); }
    public FriendlyByteBuf writeVarInt(int v) { VarInt.write(this, v); return this; }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int len = VarInt.read(buf);
        // Throws IllegalStateException where the game throws DecoderException, and does not check
        // a negative length, which here fails when the array is made, or the decoded string's
        // character count against maxLength.
        if (len > maxLength * 3) throw new IllegalStateException("String too long: " + len);
        byte[] b = new byte[len];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }
    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, b.length);
        buf.writeBytes(b);
    }
    public String readUtf() { return readUtf(32767); }
    public String readUtf(int maxLength) { return readUtf(this, maxLength); }
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) { writeUtf(this, s, maxLength); return this; }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    // NBT: a type byte, then the payload (compound: named entries ended by TAG_END)
    public CompoundTag readNbt() { return readNbt(this); }
    public FriendlyByteBuf writeNbt(Tag tag) { writeNbt(this, tag); return this; }
    /**
     * No size or depth limit applies while reading, unlike the game's read, which caps network tag
     * data with an accounter.
     */
    public static CompoundTag readNbt(ByteBuf buf) {
        byte type = buf.readByte();
        if (type == Tag.TAG_END) return null;
        Tag t = readPayload(buf, type);
        if (!(t instanceof CompoundTag c)) throw new IllegalStateException("Not a compound tag: " + t);
        return c;
    }
    public static void writeNbt(ByteBuf buf, Tag tag) {
        if (tag == null) { buf.writeByte(Tag.TAG_END); return; }
        buf.writeByte(tag.getId());
        writePayload(buf, tag);
    }
    private static void writePayload(ByteBuf buf, Tag t) {
        switch (t.getId()) {
            case Tag.TAG_BYTE -> buf.writeByte(((NumericTag) t).getAsByte());
            case Tag.TAG_SHORT -> buf.writeShort(((NumericTag) t).getAsShort());
            case Tag.TAG_INT -> buf.writeInt(((NumericTag) t).getAsInt());
            case Tag.TAG_LONG -> buf.writeLong(((NumericTag) t).getAsLong());
            case Tag.TAG_FLOAT -> buf.writeFloat(((NumericTag) t).getAsFloat());
            case Tag.TAG_DOUBLE -> buf.writeDouble(((NumericTag) t).getAsDouble());
            // NBT strings here use a VarInt length and plain UTF-8, not the 2-byte length and
            // modified UTF-8 of the game's tag format, so the bytes differ from real packets.
            case Tag.TAG_STRING -> writeUtf(buf, t.getAsString(), Integer.MAX_VALUE / 3);
            case Tag.TAG_INT_ARRAY -> { int[] a = ((IntArrayTag) t).getAsIntArray(); buf.writeInt(a.length); for (int i : a) buf.writeInt(i); }
            case Tag.TAG_LIST -> {
                ListTag l = (ListTag) t;
                buf.writeByte(l.getElementType());
                buf.writeInt(l.size());
                for (Tag e : l) writePayload(buf, e);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) t;
                for (String k : c.getAllKeys()) {
                    buf.writeByte(c.get(k).getId());
                    writeUtf(buf, k, Integer.MAX_VALUE / 3);
                    writePayload(buf, c.get(k));
                }
                buf.writeByte(Tag.TAG_END);
            }
            // Byte-array, long-array and end tags are rejected here, though the game writes every
            // tag type.
            default -> throw new IllegalArgumentException("Unsupported tag " + t.getId());
        }
    }
    private static Tag readPayload(ByteBuf buf, byte type) {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(buf.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(buf.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(buf.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(buf.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(buf.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(buf.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readUtf(buf, Integer.MAX_VALUE / 3));
            case Tag.TAG_INT_ARRAY: { int[] a = new int[buf.readInt()]; for (int i = 0; i < a.length; i++) a[i] = buf.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LIST: {
                byte et = buf.readByte();
                int n = buf.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(buf, et));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = buf.readByte()) != Tag.TAG_END) {
                    String k = readUtf(buf, Integer.MAX_VALUE / 3);
                    c.put(k, readPayload(buf, t));
                }
                return c;
            }
            default: throw new IllegalArgumentException("Unsupported tag " + type);
        }
    }
}
