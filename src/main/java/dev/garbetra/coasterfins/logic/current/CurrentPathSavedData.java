/*
 * Keeps the current marker graph in a per-level saved-data entry. The mutating wrappers pass each
 * call to the graph and mark the data dirty only when the graph reports a change, and load/save
 * turn the whole graph into one tag and back.
 */
package dev.garbetra.coasterfins.logic.current;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/** Persists the current marker graph in level saved data. */
public final class CurrentPathSavedData extends SavedData {
    private static final String NAME = "coasterfins_currents";

    private CurrentGraph graph = new CurrentGraph();

    public static CurrentPathSavedData get(ServerLevel level) {
        // Cached per level under NAME; the first call either loads the stored tag through load or
        // starts with an empty graph.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                CurrentPathSavedData::new, CurrentPathSavedData::load, null), NAME);
    }

    public CurrentGraph graph() { return graph; }

    public CurrentMarker addMarker(Vec3 pos) {
        return addMarker(pos, false);
    }

    public CurrentMarker addMarker(Vec3 pos, boolean airOk) {
        CurrentMarker m = graph.addMarker(pos, airOk);
        setDirty();
        return m;
    }

    public CurrentSegment connect(UUID from, UUID to) {
        return connect(from, to, SegmentKind.CURRENT);
    }

    public CurrentSegment connect(UUID from, UUID to, SegmentKind kind) {
        CurrentSegment s = graph.connect(from, to, kind);
        // A null segment leaves the dirty flag unset, so a connect that fails does not trigger a
        // save.
        if (s != null) setDirty();
        return s;
    }

    public boolean deleteMarker(UUID id) {
        boolean ok = graph.deleteMarker(id);
        if (ok) setDirty();
        return ok;
    }

    public boolean deleteSegment(UUID id) {
        boolean ok = graph.deleteSegment(id);
        if (ok) setDirty();
        return ok;
    }

    /**
     * Edits made straight through graph(), such as moving a marker, are not flagged on their own;
     * call this afterwards or they may not be saved.
     */
    public void touch() { setDirty(); }

    public static CurrentPathSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CurrentPathSavedData data = new CurrentPathSavedData();
        data.graph = CurrentGraph.read(tag);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Returns the graph's own new tag and ignores the supplied one.
        return graph.write();
    }
}
