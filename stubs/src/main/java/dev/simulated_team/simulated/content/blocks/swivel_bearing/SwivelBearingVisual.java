// Stand-in for dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingVisual (Simulated): plain, written from the mod's calls.
package dev.simulated_team.simulated.content.blocks.swivel_bearing;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;

/** The swivel bearing's instanced shaft and top; draws nothing here. */
public class SwivelBearingVisual extends AbstractBlockEntityVisual<SwivelBearingBlockEntity> {
    public SwivelBearingVisual(VisualizationContext ctx, SwivelBearingBlockEntity blockEntity, float partialTick) {
        super(ctx, blockEntity, partialTick);
    }
}
