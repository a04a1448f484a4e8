// Stand-in for net.minecraft.core.RegistryAccess (Minecraft): plain, written from the mod's calls.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
