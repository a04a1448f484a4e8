package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Support rivets: a persistent {@code SUPPORT_RIVET} attachment on block entities, plus a thread-local
 * flag marking that a placement is in progress.
 */
public final class SupportRivets {
    /** Set while a placement is in progress on this thread. */
    private static final ThreadLocal<Boolean> PLACING_TRAIN = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private SupportRivets() {
    }

    public static void beginPlacement() {
        // Nothing in this class resets the flag on its own. Each beginPlacement needs a matching
        // endPlacement, or later work on this thread still sees a placement in progress.
        PLACING_TRAIN.set(Boolean.TRUE);
    }

    public static void endPlacement() {
        // This sets the flag to false rather than counting nested calls, so an inner end clears
        // the flag for an outer placement that is still running.
        PLACING_TRAIN.set(Boolean.FALSE);
    }

    public static boolean placing() {
        return PLACING_TRAIN.get();
    }

    public static boolean is(final BlockEntity be) {
        // Absent or null data counts as not riveted.
        return be != null && Boolean.TRUE.equals(be.getData(CFAttachments.SUPPORT_RIVET.get()));
    }

    /**
     * Rivet check for a position. When the block entity there has no rivet and the position is inside a
     * sub-level, the plot's center block (or {@link BlockPos#ZERO}) falls back to the embedded level's
     * block entity at {@link BlockPos#ZERO}.
     */
    public static boolean is(final BlockGetter level, final BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }
        if (is(level.getBlockEntity(pos))) {
            return true;
        }
        if (level instanceof Level worldLevel) {
            final SubLevel sub = Sable.HELPER.getContaining(worldLevel, pos);
            if (sub != null && sub.getPlot() != null) {
                final BlockPos center = sub.getPlot().getCenterBlock();
                // Only the plot-centre position and the origin are redirected to the embedded
                // block entity at ZERO. Any other position inside a sub-level answers false.
                if (pos.equals(center) || pos.equals(BlockPos.ZERO)) {
                    return is(sub.getPlot().getEmbeddedLevelAccessor().getBlockEntity(BlockPos.ZERO));
                }
            }
            return false;
        }
        return false;
    }

    public static void mark(final BlockEntity be) {
        if (be == null) {
            return;
        }
        be.setData(CFAttachments.SUPPORT_RIVET.get(), Boolean.TRUE);
        // Save and send a block update so the rivet data reaches clients.
        be.setChanged();
        if (be.getLevel() != null) {
            // The old and new states are the same, because only the block entity data changed.
            be.getLevel().sendBlockUpdated(be.getBlockPos(), be.getBlockState(), be.getBlockState(), 3);
        }
    }
}
