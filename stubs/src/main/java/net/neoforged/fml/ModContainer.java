// Stand-in for net.neoforged.fml.ModContainer (NeoForge FML): plain, written from the mod's calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        for (ModConfig c : configs) {
            if (c.getType() == type) throw new IllegalStateException("Mod " + modId + " already has a " + type + " config");
        }
        configs.add(new ModConfig(type, spec, this));
    }

    /** Stand-in: the configs registered so far, for the launcher to load. */
    public List<ModConfig> getConfigs() { return configs; }
}
