// Stand-in for net.minecraft.network.protocol.Packet (Minecraft): plain, written from the mod's calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
