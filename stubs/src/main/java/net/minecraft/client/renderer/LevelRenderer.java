// Stand-in for net.minecraft.client.renderer.LevelRenderer (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps, instead of rebuilding meshes, a record of the sections asked to be rebuilt (remesh requests). */
public class LevelRenderer {
    public record DirtySection(int x, int y, int z, boolean immediate) {}

    /** Stand-in: every section marked dirty, in order. */
    public final List<DirtySection> dirtySections = new ArrayList<>();

    /** The stand-in has no light engine: open sky (sky light 15) and no block light everywhere. */
    public static int getLightColor(BlockGetter level, BlockPos pos) { return LightTexture.pack(0, 15); }

    /** Marks the sections of the block and its neighbours dirty. */
    public void blockChanged(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        boolean immediate = (flags & Block.UPDATE_IMMEDIATE) != 0;
        for (int z = SectionPos.blockToSectionCoord(pos.getZ() - 1); z <= SectionPos.blockToSectionCoord(pos.getZ() + 1); z++)
            for (int y = SectionPos.blockToSectionCoord(pos.getY() - 1); y <= SectionPos.blockToSectionCoord(pos.getY() + 1); y++)
                for (int x = SectionPos.blockToSectionCoord(pos.getX() - 1); x <= SectionPos.blockToSectionCoord(pos.getX() + 1); x++)
                    dirtySections.add(new DirtySection(x, y, z, immediate));
    }
}
