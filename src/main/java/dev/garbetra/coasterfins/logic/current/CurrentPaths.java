package dev.garbetra.coasterfins.logic.current;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Entry point for the shared current network. One graph per world, stored as level data. */
public final class CurrentPaths {

    /** Clientside mirror of the server graph, filled by {@link CurrentPathSync}. */
    private static CurrentGraph client = new CurrentGraph();

    private CurrentPaths() {}

    /* -- queries (both sides) -------------------------------------------- */

    /** The current graph for a level; the synced copy on the client, persisted data on the server. */
    public static CurrentGraph of(Level level) {
        // A server level reads the graph from that level's saved data. Any other level gets the
        // single static mirror, so all client-side levels share one graph.
        if (level instanceof ServerLevel server) return CurrentPathSavedData.get(server).graph();
        return client;
    }

    /** The clientside mirror. */
    public static CurrentGraph clientGraph() { return client; }

    /** Client-side: replace the mirror wholesale from a sync packet. */
    public static void replaceClient(CurrentGraph graph) { client.replaceFrom(graph); }

    /* -- mutations (server only; each one syncs to every client) --------- */

    /** Adds a marker and syncs. */
    public static CurrentMarker addMarker(ServerLevel level, Vec3 pos) {
        return addMarker(level, pos, false);
    }

    /**
     * airOk is passed straight to the saved data. The two-argument overload always passes false.
     */
    public static CurrentMarker addMarker(ServerLevel level, Vec3 pos, boolean airOk) {
        CurrentMarker m = CurrentPathSavedData.get(level).addMarker(pos, airOk);
        CurrentPathSync.broadcast(level);
        return m;
    }

    /** Links two markers (default kind) and syncs. See {@link CurrentSegment#connect(CurrentMarker, CurrentMarker)}. */
    public static CurrentSegment connect(ServerLevel level, UUID from, UUID to) {
        return connect(level, from, to, SegmentKind.CURRENT);
    }

    /** Links two markers with the given segment kind and syncs if a segment was made. */
    public static CurrentSegment connect(ServerLevel level, UUID from, UUID to, SegmentKind kind) {
        CurrentSegment s = CurrentPathSavedData.get(level).connect(from, to, kind);
        // The saved data may return null when no segment is made. That null goes back to the
        // caller and nothing is broadcast.
        if (s != null) CurrentPathSync.broadcast(level);
        return s;
    }

    /** Deletes a marker and syncs. True if it existed. */
    public static boolean deleteMarker(ServerLevel level, UUID id) {
        boolean ok = CurrentPathSavedData.get(level).deleteMarker(id);
        if (ok) CurrentPathSync.broadcast(level);
        return ok;
    }

    /** Deletes a segment and syncs. True if it existed. */
    public static boolean deleteSegment(ServerLevel level, UUID id) {
        boolean ok = CurrentPathSavedData.get(level).deleteSegment(id);
        if (ok) CurrentPathSync.broadcast(level);
        return ok;
    }

    /** Marks the saved data changed and broadcasts. Call after mutating a segment or marker in place. */
    public static void dirty(ServerLevel level) {
        // Edits made directly on a marker or segment bypass the saved-data methods. Without this
        // they would neither be saved nor sent to clients.
        CurrentPathSavedData.get(level).touch();
        CurrentPathSync.broadcast(level);
    }

    /** Deletes several markers at once and syncs once. Returns how many existed. */
    public static int deleteMarkers(ServerLevel level, List<UUID> ids) {
        // A null or empty list returns 0 without loading the saved data or broadcasting.
        if (ids == null || ids.isEmpty()) return 0;
        CurrentPathSavedData data = CurrentPathSavedData.get(level);
        int n = 0;
        for (UUID id : ids) {
            if (data.deleteMarker(id)) n++;
        }
        // The whole batch gets a single broadcast, and none at all when no id was deleted.
        if (n > 0) CurrentPathSync.broadcast(level);
        return n;
    }
}
