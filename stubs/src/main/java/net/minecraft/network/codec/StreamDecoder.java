// Stand-in for net.minecraft.network.codec.StreamDecoder (Minecraft): plain, written from the mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
