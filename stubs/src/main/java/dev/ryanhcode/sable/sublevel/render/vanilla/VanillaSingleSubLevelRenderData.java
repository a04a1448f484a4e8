// Stand-in for dev.ryanhcode.sable.sublevel.render.vanilla.VanillaSingleSubLevelRenderData (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.sublevel.render.vanilla;

import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.joml.Matrix4f;

/** Render data of a sub-level made of one block: draws that block (and knows its block entity); draws nothing here. */
public class VanillaSingleSubLevelRenderData {
    private BlockEntity singleBlockEntity;
    private int drawn;

    public VanillaSingleSubLevelRenderData(ClientSubLevel subLevel) {
        this.singleBlockEntity = subLevel.getLevel().getBlockEntity(subLevel.getPlot().getCenterBlock());
    }

    /** Draws the block in this layer at the sub-level's pose, relative to the camera. */
    public void renderSingleBlock(RenderType type, VertexConsumer consumer, Matrix4f pose, double camX, double camY, double camZ) {
        drawn++;
    }

    /** Stand-in: how often the block was drawn. */
    public int drawn() { return drawn; }
}
