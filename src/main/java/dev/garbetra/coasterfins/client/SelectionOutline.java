/*
 * Draws selection boxes along fin track as outlines keyed by a running index. A pass calls begin,
 * then box once per box, then end. Keys are reused from pass to pass, so each outline is updated
 * in place, and end removes the keys that were used in the previous pass but not in this one.
 */
package dev.garbetra.coasterfins.client;

import dev.silvergold.simulatedcoasters.client.track.SplineOrientedBoxOutlineRenderer;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Outliner helpers for fin-track selection.
 */
final class SelectionOutline {
    private static final int COLOR = 0xFFFFFFFF;
    /**
     * used counts the boxes drawn in the current pass; lastCount holds that count from the
     * previous end.
     */
    private static int used = 0;
    private static int lastCount = 0;

    private SelectionOutline() {
    }

    static void begin() {
        used = 0;
    }

    static void box(Level level, CoasterPathEdge edge, double t, float partialTick) {
        box(level, edge, t, partialTick, COLOR);
    }

    static void box(Level level, CoasterPathEdge edge, double t, float partialTick, int color) {
        Vec3 p = FinSpanVisual.sampleWorld(level, edge, t, partialTick);
        CoasterPathTrackFrame.TrackBasis basis =
                FinSpanVisual.trackBasis(level, edge, t, p, partialTick);
        // Each call takes the next key, so the n-th box of every pass updates the same outline.
        SplineOrientedBoxOutlineRenderer.show(Outliner.getInstance(), key(used++), p, basis, color);
    }

    static void end() {
        Outliner outliner = Outliner.getInstance();
        // For example, 5 boxes last pass and 3 now clears keys 3 and 4.
        for (int i = used; i < lastCount; i++) {
            SplineOrientedBoxOutlineRenderer.clear(outliner, key(i));
        }
        lastCount = used;
    }

    /**
     * With used reset to 0, end clears every key from the previous pass.
     */
    static void clearAll() {
        begin();
        end();
    }

    private static String key(int i) {
        return "coasterfins_sel_" + i;
    }
}
