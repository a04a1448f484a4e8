// Stand-in for net.minecraft.server.MinecraftServer (Minecraft): plain, written from the mod's calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Holds the server levels (the overworld is made at construction); ticks nothing by itself. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private boolean running = true;

    public MinecraftServer() { levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD)); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public boolean isRunning() { return running; }
}
