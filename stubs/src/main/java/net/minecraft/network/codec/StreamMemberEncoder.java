// Stand-in for net.minecraft.network.codec.StreamMemberEncoder (Minecraft): plain, written from the mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
