// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final BlockColors blockColors;

    public BlockRenderDispatcher(BlockModelShaper blockModelShaper, BlockColors blockColors) {
        this.blockModelShaper = blockModelShaper;
        this.blockColors = blockColors;
    }

    public BakedModel getBlockModel(BlockState state) { return blockModelShaper.getBlockModel(state); }
    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }

    /** A model-shaped block's model in each of its render types, tinted by its block colour (tint index 0). */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        // The game also draws ENTITYBLOCK_ANIMATED blocks via the item renderer and uses entity
        // variants of the render types; this stub draws MODEL shapes only, in block render types.
        if (state.getRenderShape() != RenderShape.MODEL) return;
        BakedModel model = getBlockModel(state);
        int color = blockColors.getColor(state, null, null, 0);
        float r = (color >> 16 & 255) / 255f, g = (color >> 8 & 255) / 255f, b = (color & 255) / 255f;
        for (RenderType type : model.getRenderTypes(state, RandomSource.create(42L), ModelData.EMPTY))
            modelRenderer.renderModel(poseStack.last(), buffers.getBuffer(type), state, model, r, g, b, light, overlay, ModelData.EMPTY, type);
    }
}
