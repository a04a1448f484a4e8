// Stand-in for net.createmod.catnip.outliner.Outliner (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.outliner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The client's outlines by key. An outline stays while it is shown again each tick; one not refreshed for
 * KEEP_ALIVE client ticks (tickOutlines) or removed goes away. Drawing draws nothing here.
 */
public class Outliner {
    static final int KEEP_ALIVE = 2;
    private static final Outliner INSTANCE = new Outliner();

    private final Map<Object, Outline> outlines = new LinkedHashMap<>();
    private final Map<Object, Integer> ticksLeft = new LinkedHashMap<>();

    public static Outliner getInstance() { return INSTANCE; }

    public Outline.OutlineParams showAABB(Object slot, AABB box) {
        return keep(slot, new Outline(box)).getParams();
    }

    public Outline.OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        return keep(slot, new Outline(null)).getParams();
    }

    private synchronized Outline keep(Object slot, Outline fresh) {
        Outline old = outlines.get(slot);
        if (old != null) fresh.getParams().colored(old.getParams().getColor()).lineWidth(old.getParams().getLineWidth());
        outlines.put(slot, fresh);
        ticksLeft.put(slot, KEEP_ALIVE);
        return fresh;
    }

    public synchronized void remove(Object slot) {
        outlines.remove(slot);
        ticksLeft.remove(slot);
    }

    /** Client tick: outlines not shown again lately expire. */
    public synchronized void tickOutlines() {
        ticksLeft.replaceAll((k, n) -> n - 1);
        ticksLeft.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            outlines.remove(e.getKey());
            return true;
        });
    }

    /** Stand-in: the live outlines by key (read-only view). */
    public synchronized Map<Object, Outline> getOutlines() { return Collections.unmodifiableMap(new LinkedHashMap<>(outlines)); }
}
