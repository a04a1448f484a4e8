// Stand-in for net.minecraft.core.Position (Minecraft): plain, written from the mod's calls.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
