// Stand-in for net.neoforged.neoforge.event.level.LevelEvent (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() { return level; }

    /** Posted when a level unloads (server stop, or a test dropping its level). */
    public static class Unload extends LevelEvent {
        public Unload(Level level) { super(level); }
    }
}
