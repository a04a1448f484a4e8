// Stand-in for net.minecraft.util.StringRepresentable (Minecraft): plain, written from the mod's calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
