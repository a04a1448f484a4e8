// Stand-in for net.minecraft.world.level.LevelReader (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();
}
