// Stand-in for dev.ryanhcode.sable.api.sublevel.SubLevelContainer (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/** The sub-levels of one level (server levels get a {@link ServerSubLevelContainer}). */
public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());

    protected final Level level;
    private final Map<UUID, SubLevel> byId = new ConcurrentHashMap<>();
    private final Map<Integer, SubLevel> byPlot = new ConcurrentHashMap<>();
    private int nextPlot;

    protected SubLevelContainer(Level level) {
        this.level = level;
    }

    public static SubLevelContainer getContainer(Level level) {
        if (level == null) return null;
        return CONTAINERS.computeIfAbsent(level, l -> l instanceof ServerLevel s ? new ServerSubLevelContainer(s)
                : l instanceof ClientLevel c ? new ClientSubLevelContainer(c) : new SubLevelContainer(l));
    }

    public static ClientSubLevelContainer getContainer(ClientLevel level) {
        return (ClientSubLevelContainer) getContainer((Level) level);
    }

    public Iterable<? extends SubLevel> getAllSubLevels() {
        return List.copyOf(byId.values());
    }

    public SubLevel getSubLevel(UUID id) {
        return id == null ? null : byId.get(id);
    }

    /** True for positions on the plot grid (not real world cells). */
    public boolean inBounds(BlockPos pos) {
        return pos != null && LevelPlot.inGrid(pos);
    }

    /** True for world points on the plot grid. */
    public boolean inBounds(org.joml.Vector3dc point) {
        return point != null && inBounds(BlockPos.containing(point.x(), point.y(), point.z()));
    }

    /** The live sub-level whose plot holds this grid position, or null. */
    public SubLevel getByPlotPos(BlockPos pos) {
        int i = LevelPlot.indexOf(pos);
        SubLevel s = i < 0 ? null : byPlot.get(i);
        return s == null || s.isRemoved() ? null : s;
    }

    /** Stand-in: a fresh plot on the grid. */
    public synchronized LevelPlot allocatePlot() {
        while (byPlot.containsKey(nextPlot)) nextPlot++;
        return new LevelPlot(level, nextPlot++);
    }

    /** Stand-in: adds a sub-level (its plot index must be free). */
    public void add(SubLevel sub) {
        byId.put(sub.getUniqueId(), sub);
        byPlot.put(sub.getPlot().getIndex(), sub);
    }

    /** Stand-in: removes a sub-level and marks it removed. */
    public void remove(SubLevel sub) {
        if (sub == null) return;
        sub.markRemoved();
        byId.remove(sub.getUniqueId(), sub);
        byPlot.remove(sub.getPlot().getIndex(), sub);
    }
}
