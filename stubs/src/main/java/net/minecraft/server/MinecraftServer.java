// Stand-in for net.minecraft.server.MinecraftServer (Minecraft): plain, written from the mod's calls.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Holds the overworld (made at construction); ticks nothing by itself. */
public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);

    public ServerLevel overworld() { return overworld; }
    public boolean isRunning() { return true; }
}
