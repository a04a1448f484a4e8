/*
 * Gathers the carts of a coaster train by following partner UUIDs saved in each cart sub-level's
 * user data, then turns every fin on those carts to one shared facing. Callers run collectTrain
 * first and pass its id set to alignTrainFins, together with the clicked cart, whose fin sets the
 * reference facing when it has one. Fins are not searched block by block: they are found through
 * the global redstone magnet position map, filtered to server levels, fin block entities and
 * sub-levels whose id is in the train set.
 */
package dev.garbetra.coasterfins.logic;

import dev.garbetra.coasterfins.block.CoasterFinBlock;
import dev.garbetra.coasterfins.block.CoasterFinBlockEntity;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.simulated_team.simulated.content.blocks.redstone_magnet.RedstoneMagnetBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Aligns the fins of every cart in a linked coaster train to one facing.
 */
public final class TrainAlignment {
    /**
     * The newer format stores a list of compounds, each with a partner UUID; the legacy key stores
     * a single compound.
     */
    private static final String LINKS_KEY = "simulatedcoasters:cart_train_links";
    private static final String LINK_LEGACY_KEY = "simulatedcoasters:cart_train_link";
    private static final String PARTNER_TAG = "partner";

    private TrainAlignment() {
    }

    /** Link partners from a sub-level's persisted user-data tag (old + new link formats). */
    public static List<UUID> linkPartners(final ServerSubLevel cart) {
        final CompoundTag root = cart.getUserDataTag();
        if (root == null) {
            return List.of();
        }
        final List<UUID> out = new ArrayList<>(2);
        // When the list key is present the legacy key is never read, even if it also exists.
        if (root.contains(LINKS_KEY, Tag.TAG_LIST)) {
            final ListTag list = root.getList(LINKS_KEY, Tag.TAG_COMPOUND);
            for (final Tag t : list) {
                if (t instanceof CompoundTag e && e.hasUUID(PARTNER_TAG)) {
                    out.add(e.getUUID(PARTNER_TAG));
                }
            }
        } else if (root.contains(LINK_LEGACY_KEY, Tag.TAG_COMPOUND)) {
            final CompoundTag e = root.getCompound(LINK_LEGACY_KEY);
            if (e.hasUUID(PARTNER_TAG)) {
                out.add(e.getUUID(PARTNER_TAG));
            }
        }
        return out;
    }

    /** Ids of the train containing {@code start}, followed through the saved links, at most {@code maxChainLength}. */
    public static Set<UUID> collectTrain(final ServerLevel level, final ServerSubLevel start, final int maxChainLength) {
        final Set<UUID> visited = new LinkedHashSet<>();
        final List<ServerSubLevel> frontier = new ArrayList<>();
        frontier.add(start);
        visited.add(start.getUniqueId());
        // The limit counts every visited id, the start included and unresolved partners too; with
        // maxChainLength 3, the start plus two partner ids end the walk, and a limit of 1 or less
        // returns only the start.
        while (!frontier.isEmpty() && visited.size() < maxChainLength) {
            // Taking the last element makes the walk depth-first.
            final ServerSubLevel cart = frontier.remove(frontier.size() - 1);
            for (final UUID partnerId : linkPartners(cart)) {
                if (visited.size() >= maxChainLength) {
                    break;
                }
                // add returns false for an id already seen, so looped links such as A to B and B
                // to A end instead of cycling; a partner id with no loaded cart stays in the
                // result but is not expanded.
                if (visited.add(partnerId)) {
                    final ServerSubLevel partner = CoasterCartResolve.findCartById(level, partnerId);
                    if (partner != null) {
                        frontier.add(partner);
                    }
                }
            }
        }
        return visited;
    }

    /**
     * Sets every fin on the train's carts to the facing after (or, when {@code reverse}, before) the
     * reference fin's facing. The reference is a fin on {@code clickedCart} when there is one, else the
     * first fin found. Returns the number of fins found.
     */
    public static int alignTrainFins(
            final ServerLevel level, final Set<UUID> train, final ServerSubLevel clickedCart, final boolean reverse) {
        final Map<LevelAccessor, Map<SectionPos, HashSet<BlockPos>>> global =
                RedstoneMagnetBlockEntity.GLOBAL_REDSTONE_MAGNET_MAP.magnetMap;
        final UUID clickedId = clickedCart.getUniqueId();
        final List<Target> targets = new ArrayList<>();
        Direction reference = null;
        // Iterating over copies keeps the scan from depending on changes to the global map made
        // while it runs.
        for (final Map.Entry<LevelAccessor, Map<SectionPos, HashSet<BlockPos>>> e : new ArrayList<>(global.entrySet())) {
            final LevelAccessor acc = e.getKey();
            if (acc.isClientSide()) {
                continue;
            }
            for (final HashSet<BlockPos> set : new ArrayList<>(e.getValue().values())) {
                for (final BlockPos pos : new ArrayList<>(set)) {
                    if (!(acc.getBlockEntity(pos) instanceof CoasterFinBlockEntity fin)) {
                        continue;
                    }
                    final SubLevel sub = fin.getLatestSubLevel();
                    if (sub == null || !train.contains(sub.getUniqueId())) {
                        continue;
                    }
                    final BlockState st = fin.getBlockState();
                    if (!(st.getBlock() instanceof CoasterFinBlock)) {
                        continue;
                    }
                    targets.add(new Target(acc, pos));
                    // Only the first fin found on the clicked cart sets the reference; its order
                    // comes from map iteration.
                    if (reference == null && sub.getUniqueId().equals(clickedId)) {
                        reference = st.getValue(CoasterFinBlock.FACING);
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return 0;
        }
        // Fallback when the clicked cart has no fin: the facing of the first collected fin, read
        // again from the level.
        if (reference == null) {
            final Target t0 = targets.get(0);
            reference = t0.acc().getBlockState(t0.pos()).getValue(CoasterFinBlock.FACING);
        }
        // Every fin gets the same facing one step from the reference, so the reference fin also
        // turns.
        final Direction target = reverse
                ? CoasterFinBlock.previousFacing(reference)
                : CoasterFinBlock.nextFacing(reference);
        for (final Target t : targets) {
            final BlockState st = t.acc().getBlockState(t.pos());
            // Fins already at the target are skipped; flag 3 notifies neighbours and sends the
            // change to clients.
            if (st.getBlock() instanceof CoasterFinBlock && st.getValue(CoasterFinBlock.FACING) != target) {
                t.acc().setBlock(t.pos(), st.setValue(CoasterFinBlock.FACING, target), 3);
            }
        }
        // The count includes fins that were already at the target facing.
        return targets.size();
    }

    /**
     * Keeps each fin's own level accessor, since train fins can be spread over several levels in
     * the map.
     */
    private record Target(LevelAccessor acc, BlockPos pos) {
    }
}
