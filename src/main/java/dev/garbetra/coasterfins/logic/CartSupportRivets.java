/*
 * Handles one support rivet on a coaster cart for a server-side player request. requireCart
 * resolves the cart and checks its range, snapshot reports the current rivet's offset, face and
 * rotation, and apply removes, replaces or places the rivet while charging or refunding one
 * support rivet item. findOnCart finds the existing rivet: it tries the host index keyed on the
 * cart's plot centre first, then scans every sub-level. Lookups accept only rivets for which
 * SupportRivets.is holds, and apply brackets each spawn with beginPlacement/endPlacement and calls
 * SupportRivets.mark on the new block entity.
 */
package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;
import dev.silvergold.simulatedcoasters.rivet.RivetHostIndex;
import dev.silvergold.simulatedcoasters.rivet.RivetHostKey;
import dev.silvergold.simulatedcoasters.rivet.RivetPlacement;
import dev.silvergold.simulatedcoasters.rivet.RivetRemoval;
import dev.silvergold.simulatedcoasters.rivet.RivetSpawner;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Places, moves, orients, and removes support rivets directly on carts.
 */
public final class CartSupportRivets {
    /**
     * Bounds in blocks for each offset axis, measured from the centre of the plot's centre cell.
     * clampOffset applies them before placement.
     */
    public static final double OFFSET_MIN = -16.0;
    public static final double OFFSET_MAX = 16.0;
    /**
     * Greatest distance in blocks allowed between the player and the cart's world centre.
     * requireCart compares squared values, so the limit is 576.
     */
    public static final double REACH = 24.0;

    private CartSupportRivets() { }

    /**
     * Non-finite input (NaN or infinity) becomes 0.0 rather than reaching clamp. Finite values are
     * clamped, e.g. 20.5 gives 16.0 and -3.25 is unchanged.
     */
    public static double clampOffset(double value) {
        return Double.isFinite(value) ? Mth.clamp(value, OFFSET_MIN, OFFSET_MAX) : 0.0;
    }

    public static int wrapRotation(int degrees) {
        return RivetPlacement.wrapYRotationDegrees(degrees);
    }

    /**
     * Any index outside Direction.values() falls back to UP, e.g. -1 or 6.
     */
    public static Direction faceFromOrdinal(int ordinal) {
        Direction[] faces = Direction.values();
        return ordinal < 0 || ordinal >= faces.length ? Direction.UP : faces[ordinal];
    }

    /**
     * Returns null when the id matches no cart, the cart is removed, it has no world centre, or it
     * lies beyond REACH from the player.
     */
    public static @Nullable ServerSubLevel requireCart(ServerLevel level, UUID cartId, ServerPlayer player) {
        ServerSubLevel cart = CoasterCartResolve.findCartById(level, cartId);
        if (cart == null || cart.isRemoved()) return null;
        Vec3 center = SubLevelWater.worldCenter(cart);
        if (center == null || center.distanceToSqr(player.position()) > REACH * REACH) return null;
        return cart;
    }

    public static Snapshot snapshot(ServerLevel level, ServerSubLevel cart) {
        RivetBlockEntity existing = findOnCart(level, cart);
        if (existing == null) return Snapshot.empty();
        return Snapshot.from(existing);
    }

    public @Nullable static RivetBlockEntity findOnCart(ServerLevel level, SubLevel cart) {
        if (cart == null || cart.isRemoved()) return null;

        UUID cartId = cart.getUniqueId();
        BlockPos center = cart.getPlot().getCenterBlock();
        RivetHostIndex index = RivetHostIndex.get(level);

        // Fast paths: host keyed by the cart id at its plot centre, then by the centre cell itself.
        RivetBlockEntity onCenter = firstSupport(level, index, new RivetHostKey(cartId, center));
        if (onCenter != null) return onCenter;
        RivetBlockEntity ofCell = firstSupport(level, index, RivetHostKey.of(level, center));
        if (ofCell != null) return ofCell;

        // Fallback: scan every other sub-level for a support rivet hosted on this cart.
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || sub == cart) continue;
            BlockEntity be = rivetEntity(sub);
            // A rivet counts only if it is marked as a support and its host key names this cart's
            // id. The cart itself is skipped because its origin entity is not the rivet.
            if (be instanceof RivetBlockEntity rivet && SupportRivets.is(rivet)
                    && cartId.equals(rivet.hostKey().hostSubLevelId())) return rivet;
        }
        return null;
    }

    /**
     * With placed false, any existing rivet is removed and one item refunded. The result is true
     * even when there was nothing to remove.
     */
    public static boolean apply(
            ServerLevel level, ServerPlayer player, ServerSubLevel cart, boolean placed,
            double ox, double oy, double oz, Direction face, int rotation) {
        ox = clampOffset(ox);
        oy = clampOffset(oy);
        oz = clampOffset(oz);
        rotation = wrapRotation(rotation);

        RivetBlockEntity existing = findOnCart(level, cart);
        if (!placed) {
            if (existing != null) {
                remove(level, existing);
                giveBack(player);
            }
            return true;
        }
        // An existing rivet is moved instead of charging again, so an item is taken only when none
        // exists. Without an item, false is returned before anything changes.
        if (existing == null && !takeOne(player)) return false;
        // The old rivet goes before spawning, so this path leaves at most one support rivet on the
        // cart.
        if (existing != null) remove(level, existing);

        BlockPos host = cart.getPlot().getCenterBlock();
        // Offsets are relative to the middle of the host cell. For example, ox 2.0 becomes a local
        // x of 2.5.
        RivetPlacement.Resolved resolved = new RivetPlacement.Resolved(
                host, face, 0.5 + ox, 0.5 + oy, 0.5 + oz, rotation);
        ServerSubLevel spawned;

        // The finally block makes endPlacement run even if tryPlace or mark throws.
        SupportRivets.beginPlacement();
        try {
            spawned = RivetSpawner.tryPlace(level, resolved);
            if (spawned != null) {
                // A spawned rivet's block entity sits at BlockPos.ZERO of its own plot, the same
                // place rivetEntity reads.
                BlockEntity be = spawned.getPlot()
                        .getEmbeddedLevelAccessor()
                        .getBlockEntity(BlockPos.ZERO);
                SupportRivets.mark(be);
            }
        } finally {
            SupportRivets.endPlacement();
        }

        // After a failed spawn, one item is handed back and false is returned.
        if (spawned == null) {
            giveBack(player);
            return false;
        }
        return true;
    }

    /**
     * First uses the sub-level that contains the rivet's block. If that is missing or removed, it
     * scans for a live server sub-level whose origin block entity is this exact instance, compared
     * by identity.
     */
    private static void remove(ServerLevel level, RivetBlockEntity rivet) {
        SubLevel sub = rivet.getLevel() == null ? null
                : Sable.HELPER.getContaining(rivet.getLevel(), rivet.getBlockPos());
        if (sub instanceof ServerSubLevel server && !server.isRemoved()) {
            RivetRemoval.onRivetBlockRemoved(level, server);
            return;
        }

        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return;
        for (SubLevel candidate : container.getAllSubLevels()) {
            if (candidate.isRemoved()) continue;
            BlockEntity be = rivetEntity(candidate);
            if (be == rivet && candidate instanceof ServerSubLevel found) {
                RivetRemoval.onRivetBlockRemoved(level, found);
                return;
            }
        }
    }

    /**
     * Players with infinite materials are never charged. Otherwise the first matching stack in
     * slot order loses one.
     */
    private static boolean takeOne(ServerPlayer player) {
        if (player.hasInfiniteMaterials()) return true;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(CFItems.SUPPORT_RIVET.get())) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors takeOne's exemption. If the inventory rejects the item, it is dropped at the player.
     */
    private static void giveBack(ServerPlayer player) {
        if (player.hasInfiniteMaterials()) return;
        ItemStack stack = new ItemStack(CFItems.SUPPORT_RIVET.get());
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    private static @Nullable RivetBlockEntity firstSupport(
            ServerLevel level, RivetHostIndex index, RivetHostKey host) {
        // Anchors whose sub-level cannot be resolved give null from rivetEntity and are skipped.
        // The first live support rivet wins.
        for (var anchor : index.anchorsOnHost(host)) {
            ServerSubLevel sub = RivetHostIndex.findByAnchor(level, anchor);
            BlockEntity be = rivetEntity(sub);
            if (be instanceof RivetBlockEntity rivet && SupportRivets.is(rivet)) return rivet;
        }
        return null;
    }

    private static @Nullable BlockEntity rivetEntity(@Nullable SubLevel sub) {
        return sub == null || sub.isRemoved() || sub.getPlot() == null ? null
                : sub.getPlot().getEmbeddedLevelAccessor().getBlockEntity(BlockPos.ZERO);
    }

    /**
     * Offsets here are relative to the cell centre, the inverse of apply's added 0.5.
     */
    public record Snapshot(
            boolean placed, double ox, double oy, double oz, Direction face, int rotation) {
        public static Snapshot empty() {
            // Default for a cart without a rivet: not placed, one block up, facing UP, rotation 0.
            return new Snapshot(false, 0.0, 1.0, 0.0, Direction.UP, 0);
        }

        public static Snapshot from(RivetBlockEntity rivet) {
            var attach = rivet.attachment();
            // For example, an attachment lx of 2.5 reports ox 2.0, which apply turns back into
            // 2.5.
            return new Snapshot(true, attach.lx() - 0.5, attach.ly() - 0.5, attach.lz() - 0.5,
                    rivet.face(), rivet.yRotationDegrees());
        }
    }
}
