// Stand-in for net.minecraft.network.codec.StreamEncoder (Minecraft): plain, written from the mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
