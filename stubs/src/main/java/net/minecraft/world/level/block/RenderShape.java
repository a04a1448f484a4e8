// Stand-in for net.minecraft.world.level.block.RenderShape (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
