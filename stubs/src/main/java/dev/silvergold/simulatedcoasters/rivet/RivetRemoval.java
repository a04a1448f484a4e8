// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetRemoval (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class RivetRemoval {
    private RivetRemoval() {
    }

    /** Removes a rivet body: its index entry, its block and the sub-level. */
    public static void onRivetBlockRemoved(ServerLevel level, ServerSubLevel rivetSubLevel) {
        if (rivetSubLevel == null || rivetSubLevel.isRemoved()) return;
        RivetHostIndex.get(level).removeRivet(rivetSubLevel.getUniqueId());
        rivetSubLevel.getPlot().getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, Blocks.AIR.defaultBlockState());
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        if (c != null) c.remove(rivetSubLevel);
    }

    /** The rivet's host broke: the rivet drops as an item and its body goes. */
    public static void onHostBroken(ServerLevel level, ServerSubLevel rivetSub) {
        if (rivetSub == null || rivetSub.isRemoved()) return;
        org.joml.Vector3dc p = rivetSub.logicalPose().position();
        level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level, p.x(), p.y(), p.z(),
                new net.minecraft.world.item.ItemStack(dev.silvergold.simulatedcoasters.SimulatedCoasters.RIVET.get())));
        onRivetBlockRemoved(level, rivetSub);
    }
}
