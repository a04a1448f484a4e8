// Stand-in for net.minecraft.world.item.ItemDisplayContext (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.item;

/** Where an item model is shown (which of its display transforms applies). */
public enum ItemDisplayContext { NONE }
