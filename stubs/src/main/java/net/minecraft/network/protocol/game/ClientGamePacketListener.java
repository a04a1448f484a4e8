// Stand-in for net.minecraft.network.protocol.game.ClientGamePacketListener (Minecraft): plain, written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
