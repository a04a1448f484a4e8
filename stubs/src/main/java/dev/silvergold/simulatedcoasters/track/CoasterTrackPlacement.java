// Stand-in for dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.simibubi.create.content.trains.track.BezierConnection;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Track placement with the coaster track item: the first click picks an anchor, the second joins it to another anchor
 * with a curve, within the add-on's limits (span, distance, legs per anchor, anchor geometry, curve radius).
 */
public class CoasterTrackPlacement {
    public static final double MAX_SPAN = 32, MAX_DISTANCE = 64, PREVIEW_DISTANCE = 48;
    public static final int MAX_LEGS = 2, PREVIEW_SEGMENTS = 128;
    /** The last computed placement (the preview asks every frame with allowCache). */
    public static PlacementInfo cached;
    private static final Map<UUID, BlockPos> FIRST = new ConcurrentHashMap<>();

    /** Outcome of a connection attempt; message is a lang key ("" when valid). */
    public static class PlacementInfo {
        public final BlockPos from, to;
        public final boolean valid, drawPreview;
        public final String message;
        public final BezierConnection curve;

        PlacementInfo(BlockPos from, BlockPos to, String message, BezierConnection curve, boolean drawPreview) {
            this.from = from;
            this.to = to;
            this.valid = message.isEmpty();
            this.message = message;
            this.curve = curve;
            this.drawPreview = drawPreview;
        }
    }

    public static BlockPos firstAnchor(Player player) { return player == null ? null : FIRST.get(player.getUUID()); }

    public static void selectFirstAnchor(Player player, BlockPos pos) {
        if (pos == null) FIRST.remove(player.getUUID());
        else FIRST.put(player.getUUID(), pos.immutable());
        cached = null;
    }

    public static PlacementInfo tryConnect(Level level, Player player, BlockPos pos2, BlockState state2, ItemStack stack,
            boolean holdingCtrl, boolean holdingAlt, boolean allowCache) {
        BlockPos pos1 = firstAnchor(player);
        PlacementInfo c = cached;
        if (allowCache && c != null && Objects.equals(c.from, pos1) && Objects.equals(c.to, pos2)) return c;
        return cached = compute(level, pos1, pos2, state2, holdingAlt);
    }

    private static PlacementInfo compute(Level level, BlockPos pos1, BlockPos pos2, BlockState state2, boolean holdingAlt) {
        if (pos1 == null || !(level.getBlockEntity(pos1) instanceof CoasterAnchorpointBlockEntity a)
                || !(level.getBlockEntity(pos2) instanceof CoasterAnchorpointBlockEntity b))
            return new PlacementInfo(pos1, pos2, "simulatedcoasters.track.no_anchor", null, false);
        if (pos1.equals(pos2)) return new PlacementInfo(pos1, pos2, "simulatedcoasters.track.same_anchor", null, false);
        if (anchorConnectionTooFar(level, pos1, pos2)) return new PlacementInfo(pos1, pos2, "simulatedcoasters.track.too_far", null, false);
        boolean preview = !shouldSkipAnchorPreviewDraw(level, pos1, pos2);
        if (anchorConnectionExceedsMaxSpan(level, pos1, pos2)) return new PlacementInfo(pos1, pos2, "simulatedcoasters.track.too_long", null, preview);
        if (!a.canAcceptAnchorPeer(pos2) || !b.canAcceptAnchorPeer(pos1))
            return new PlacementInfo(pos1, pos2, "simulatedcoasters.track.anchor_full", null, preview);
        Direction fa = level.getBlockState(pos1).getValue(CoasterAnchorpointBlock.FACING);
        Direction fb = state2.getValue(CoasterAnchorpointBlock.FACING);
        Vec3 chord = Vec3.atCenterOf(pos2).subtract(Vec3.atCenterOf(pos1));
        if (CoasterAnchorpointBlock.haveOppositeFacing(fa, fb, chord) || CoasterAnchorpointBlock.haveSameFacingCollinearAlongFacing(fa, fb, chord)
                || CoasterAnchorpointBlock.connectionHasImpossibleBend(fa, fb, chord)
                || CoasterAnchorpointBlock.connectionReversesOnSameFacingCoplanarPlane(fa, fb, chord)
                || CoasterAnchorpointBlock.connectionBelowMinLegAngle(fa, fb, chord))
            return new PlacementInfo(pos1, pos2, "simulatedcoasters.track.bad_geometry", null, preview);
        double h = chord.length() * 0.4;
        BezierConnection curve = new BezierConnection(Couple.create(pos1.immutable(), pos2.immutable()),
                Couple.create(Vec3.atCenterOf(pos1), Vec3.atCenterOf(pos2)), Couple.create(dir(fa).scale(h), dir(fb).scale(h)));
        boolean valid;
        if (holdingAlt) valid = CoasterAnchorBezierOptimizer.meetsAltSuppressMinCurveRadius(curve);
        else valid = CoasterAnchorBezierOptimizer.isBuiltPlacementCurveValid(curve = CoasterAnchorBezierOptimizer.optimize(curve));
        return new PlacementInfo(pos1, pos2, valid ? "" : "simulatedcoasters.track.too_sharp", curve,
                preview && !shouldSkipHeavyCurvePreview(curve));
    }

    private static Vec3 dir(Direction d) { return new Vec3(d.getStepX(), d.getStepY(), d.getStepZ()); }

    /** The second click: joins the picked anchor to the clicked one; true when a track was built. */
    public static boolean tryConnectSecondAnchorFromCurve(Level level, Player player, ItemStack stack, BlockPos clickedBlock,
            InteractionHand hand) {
        BlockPos first = firstAnchor(player);
        if (first == null || !(level.getBlockEntity(first) instanceof CoasterAnchorpointBlockEntity a)
                || !(level.getBlockEntity(clickedBlock) instanceof CoasterAnchorpointBlockEntity b)) return false;
        double range = CoasterTrackGauge.maxCoasterCurvePacketInteractionRangeBlocks();
        if (CoasterAnchorpointBlockEntity.worldCenter(level, clickedBlock).distanceToSqr(player.position()) > range * range) {
            player.displayClientMessage(Component.translatable("simulatedcoasters.track.out_of_range"), true);
            return false;
        }
        if (a.legCount() >= MAX_LEGS || b.legCount() >= MAX_LEGS) {
            player.displayClientMessage(Component.translatable("simulatedcoasters.track.anchor_full"), true);
            return false;
        }
        PlacementInfo info = tryConnect(level, player, clickedBlock, level.getBlockState(clickedBlock), stack,
                false, player.isShiftKeyDown(), false);
        if (!info.valid) {
            player.displayClientMessage(Component.translatable(info.message), true);
            return false;
        }
        if (level.isClientSide()) return true;
        CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        BezierConnection c = info.curve;
        graph.addEdge(first, clickedBlock.immutable(), c.starts.getFirst().add(c.axes.getFirst()), c.starts.getSecond().add(c.axes.getSecond()));
        a.notifyUpdate();
        b.notifyUpdate();
        selectFirstAnchor(player, null);
        if (!player.isCreative()) stack.shrink(1);
        return true;
    }

    private static double worldDistance(Level level, BlockPos a, BlockPos b) {
        return CoasterAnchorpointBlockEntity.worldCenter(level, a).distanceTo(CoasterAnchorpointBlockEntity.worldCenter(level, b));
    }

    /** Longer than one curve may be. */
    public static boolean anchorConnectionExceedsMaxSpan(Level level, BlockPos a, BlockPos b) {
        return worldDistance(level, a, b) > MAX_SPAN;
    }

    /** So far apart that the connection is not even considered. */
    public static boolean anchorConnectionTooFar(Level level, BlockPos a, BlockPos b) {
        return worldDistance(level, a, b) > MAX_DISTANCE;
    }

    public static boolean shouldSkipAnchorPreviewDraw(Level level, BlockPos a, BlockPos b) {
        return anchorConnectionAcrossSubLevels(level, a, b) || worldDistance(level, a, b) > PREVIEW_DISTANCE;
    }

    /** Curves too long or too finely cut are not previewed. */
    public static boolean shouldSkipHeavyCurvePreview(BezierConnection bc) {
        return bc == null || bc.getLength() > PREVIEW_DISTANCE || bc.getSegmentCount() > PREVIEW_SEGMENTS;
    }

    /** The two anchors are on different bodies (world or sub-levels). */
    public static boolean anchorConnectionAcrossSubLevels(Level level, BlockPos a, BlockPos b) {
        SubLevel sa = Sable.HELPER.getContaining(level, a), sb = Sable.HELPER.getContaining(level, b);
        return !Objects.equals(sa == null ? null : sa.getUniqueId(), sb == null ? null : sb.getUniqueId());
    }
}
