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

    public void blockChanged(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        setBlocksDirty(pos.getX() - 1, pos.getY() - 1, pos.getZ() - 1, pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1,
                (flags & Block.UPDATE_IMMEDIATE) != 0);
    }

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        setBlocksDirty(minX, minY, minZ, maxX, maxY, maxZ, false);
    }

    private void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean immediate) {
        for (int z = SectionPos.blockToSectionCoord(minZ); z <= SectionPos.blockToSectionCoord(maxZ); z++)
            for (int y = SectionPos.blockToSectionCoord(minY); y <= SectionPos.blockToSectionCoord(maxY); y++)
                for (int x = SectionPos.blockToSectionCoord(minX); x <= SectionPos.blockToSectionCoord(maxX); x++)
                    setSectionDirty(x, y, z, immediate);
    }

    public void setSectionDirty(int x, int y, int z) { setSectionDirty(x, y, z, false); }

    private void setSectionDirty(int x, int y, int z, boolean immediate) { dirtySections.add(new DirtySection(x, y, z, immediate)); }
}
