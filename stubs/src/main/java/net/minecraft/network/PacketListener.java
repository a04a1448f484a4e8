// Stand-in for net.minecraft.network.PacketListener (Minecraft): plain, written from the mod's calls.
package net.minecraft.network;

public interface PacketListener {
}
