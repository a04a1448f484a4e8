// Stand-in for net.createmod.ponder.api.scene.Selection (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.scene;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;

/** A set of block positions of the scene. */
public final class Selection implements Iterable<BlockPos> {
    private final Set<BlockPos> positions;

    Selection(Set<BlockPos> positions) { this.positions = positions; }

    /** A new selection holding both. */
    public Selection add(Selection other) {
        Set<BlockPos> all = new LinkedHashSet<>(positions);
        all.addAll(other.positions);
        return new Selection(all);
    }

    public boolean contains(BlockPos pos) { return positions.contains(pos); }
    public int size() { return positions.size(); }
    @Override public Iterator<BlockPos> iterator() { return positions.iterator(); }
    @Override public String toString() { return "Selection" + positions; }
}
