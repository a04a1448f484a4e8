// Stand-in for net.minecraft.client.renderer.block.ModelBlockRenderer (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Puts every quad of a model (each face's, then the unculled ones) into the consumer, tinted quads by (r,g,b). */
public class ModelBlockRenderer {
    private static final Direction[] DIRECTIONS = Direction.values();

    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                            float r, float g, float b, int light, int overlay) {
        renderModel(pose, consumer, state, model, r, g, b, light, overlay, ModelData.EMPTY, null);
    }

    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                            float r, float g, float b, int light, int overlay, ModelData data, RenderType renderType) {
        RandomSource random = RandomSource.create();
        for (Direction d : DIRECTIONS) {
            random.setSeed(42L);
            putQuads(pose, consumer, model.getQuads(state, d, random, data, renderType), r, g, b, light, overlay);
        }
        random.setSeed(42L);
        putQuads(pose, consumer, model.getQuads(state, null, random, data, renderType), r, g, b, light, overlay);
    }

    private static void putQuads(PoseStack.Pose pose, VertexConsumer consumer, Iterable<BakedQuad> quads,
                                 float r, float g, float b, int light, int overlay) {
        for (BakedQuad q : quads) {
            // The game clamps r, g and b of tinted quads to 0..1; this stub passes them unclamped.
            if (q.isTinted()) consumer.putBulkData(pose, q, r, g, b, 1f, light, overlay);
            else consumer.putBulkData(pose, q, 1f, 1f, 1f, 1f, light, overlay);
        }
    }
}
