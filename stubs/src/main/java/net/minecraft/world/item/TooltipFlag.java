// Stand-in for net.minecraft.world.item.TooltipFlag (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
