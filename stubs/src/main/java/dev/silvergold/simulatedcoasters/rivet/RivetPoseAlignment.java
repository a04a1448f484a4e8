// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetPoseAlignment (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.server.level.ServerLevel;

public final class RivetPoseAlignment {
    private RivetPoseAlignment() {
    }

    /** Puts the rivet body back at its nominal pose on its host (after a load). */
    public static void alignToNominal(ServerLevel level, ServerSubLevelContainer container, ServerSubLevel rivetSub, RivetBlockEntity rivet) {
        if (container.getSubLevel(rivetSub.getUniqueId()) == rivetSub) rivet.applyHostLock(rivetSub);
    }
}
