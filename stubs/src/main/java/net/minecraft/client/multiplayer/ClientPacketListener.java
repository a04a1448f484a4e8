// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.multiplayer;

/** The client's connection to the server; payloads to the server go through it. */
public class ClientPacketListener {
}
