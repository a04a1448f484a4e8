// Stand-in for dev.ryanhcode.sable.sublevel.ClientSubLevel (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import java.util.UUID;

/** The client's copy of a server sub-level: same id and plot, pose updated from the server each tick. */
public class ClientSubLevel extends SubLevel {
    public ClientSubLevel(ClientLevel level, UUID id, LevelPlot plot) {
        super(level, id, plot);
    }

    /** Stand-in sync: takes the server body's pose (keeping the previous one as last pose) and plot bounds. */
    public void syncFrom(SubLevel server) {
        storeLastPose();
        logicalPose().set(server.logicalPose());
        BoundingBox3ic b = server.getPlot().getBoundingBox();
        getPlot().expandTo(new BlockPos(b.minX(), b.minY(), b.minZ()));
        getPlot().expandTo(new BlockPos(b.maxX(), b.maxY(), b.maxZ()));
    }
}
