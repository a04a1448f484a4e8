// Stand-in for net.neoforged.api.distmarker.Dist (NeoForge): plain, written from the mod's calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

}
