// Stand-in for net.minecraft.world.inventory.ClickType (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE }
