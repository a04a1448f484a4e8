// Stand-in for net.minecraft.network.Connection (Minecraft): plain, written from the mod's calls.
package net.minecraft.network;

/** The client/server link; the stand-in's loopback needs no state, so it is only passed along. */
public class Connection {
}
