// Stand-in for net.neoforged.fml.config.ModConfig (NeoForge FML): plain, written from the mod's calls.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final IConfigSpec spec;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }
}
