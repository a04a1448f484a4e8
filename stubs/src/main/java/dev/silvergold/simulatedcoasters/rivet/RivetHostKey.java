// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetHostKey (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import java.util.UUID;

/** What a rivet is attached to: a cell, in a sub-level's plot (id) or in the world (id null). */
public record RivetHostKey(UUID hostSubLevelId, BlockPos cell) {
    public static RivetHostKey of(Level level, BlockPos cell) {
        SubLevel sub = Sable.HELPER.getContaining(level, cell);
        return new RivetHostKey(sub == null ? null : sub.getUniqueId(), cell.immutable());
    }
}
