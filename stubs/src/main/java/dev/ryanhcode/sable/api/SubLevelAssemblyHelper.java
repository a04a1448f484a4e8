// Stand-in for dev.ryanhcode.sable.api.SubLevelAssemblyHelper (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Moving blocks from the world (or a body) into a sub-level's plot. */
public final class SubLevelAssemblyHelper {
    /** Where moved cells went: into the target body, shifted by offset. */
    public record AssemblyTransform(UUID targetSubLevelId, BlockPos offset) {
        public BlockPos apply(BlockPos source) { return source.offset(offset); }
    }

    /** Told after blocks moved (the coaster add-on's rivets listen). */
    public interface MoveListener {
        void onMoved(ServerLevel level, AssemblyTransform transform, Iterable<BlockPos> movedSources, UUID sourceSubLevelId);
    }

    public static final List<MoveListener> LISTENERS = new CopyOnWriteArrayList<>();

    private SubLevelAssemblyHelper() {
    }

    /** Stand-in: moves the cells so that origin lands on the target's centre block; sources become air. */
    public static AssemblyTransform moveBlocks(ServerLevel level, Iterable<BlockPos> sources, BlockPos origin, UUID sourceSubLevelId,
            ServerSubLevel target) {
        BlockPos c = target.getPlot().getCenterBlock();
        AssemblyTransform t = new AssemblyTransform(target.getUniqueId(), new BlockPos(c.getX() - origin.getX(), c.getY() - origin.getY(),
                c.getZ() - origin.getZ()));
        List<BlockPos> moved = new ArrayList<>();
        for (BlockPos src : sources) {
            BlockState state = level.getBlockState(src);
            if (state.isAir()) continue;
            level.setBlock(t.apply(src), state, 3);
            level.setBlock(src, Blocks.AIR.defaultBlockState(), 3);
            moved.add(src.immutable());
        }
        for (MoveListener l : LISTENERS) l.onMoved(level, t, moved, sourceSubLevelId);
        return t;
    }
}
