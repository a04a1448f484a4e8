// Stand-in for net.neoforged.fml.config.IConfigSpec (NeoForge FML): plain, written from the mod's calls.
package net.neoforged.fml.config;

public interface IConfigSpec {
    /** Stand-in: what the loader does when the config file is read (values answer their stored value). */
    void load();

    boolean isLoaded();
}
