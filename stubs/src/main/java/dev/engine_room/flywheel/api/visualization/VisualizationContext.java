// Stand-in for dev.engine_room.flywheel.api.visualization.VisualizationContext (Flywheel): plain, written from the mod's calls.
package dev.engine_room.flywheel.api.visualization;

import net.minecraft.core.Vec3i;

/** What a visual is created in; here only the render origin (instances are drawn relative to it). */
public interface VisualizationContext {
    Vec3i renderOrigin();
}
