// Stand-in for dev.engine_room.flywheel.api.visualization.VisualizationContext (Flywheel): plain, written from the mod's calls.
package dev.engine_room.flywheel.api.visualization;

/** What a visual is created in (nothing the mod reads). */
public interface VisualizationContext {
}
