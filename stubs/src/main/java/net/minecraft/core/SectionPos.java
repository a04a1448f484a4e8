// Stand-in for net.minecraft.core.SectionPos (Minecraft): plain, written from the mod's calls.
package net.minecraft.core;

/** A 16³ section coordinate. */
public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos of(BlockPos p) { return new SectionPos(blockToSectionCoord(p.getX()), blockToSectionCoord(p.getY()), blockToSectionCoord(p.getZ())); }
    public static int blockToSectionCoord(int c) { return c >> 4; }
}
