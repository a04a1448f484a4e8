// Stand-in for net.minecraft.world.level.block.SoundType (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOD = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType COPPER = new SoundType();
}
