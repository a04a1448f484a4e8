// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ItemRenderer {
    private final ModelManager modelManager;
    private final ItemColors itemColors;

    public ItemRenderer(ModelManager modelManager, ItemColors itemColors) {
        this.modelManager = modelManager;
        this.itemColors = itemColors;
    }

    /** The item's inventory model (item id # "inventory"), or the missing model. */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Looks up only the item's inventory model; unlike the game, it applies no model
        // overrides, so level, entity and seed are ignored.
        return modelManager.getModel(new ModelResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()), "inventory"));
    }

    /** Puts the model's quads, tinted by the item colours, into the buffers. */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        // Unlike the game, no display-context transform, hand mirroring or glint is applied, so
        // context and leftHand are ignored.
        if (stack.isEmpty()) return;
        RandomSource random = RandomSource.create();
        for (RenderType type : model.getRenderTypes(null, random, ModelData.EMPTY)) {
            VertexConsumer consumer = buffers.getBuffer(type);
            for (Direction d : Direction.values()) put(consumer, poseStack, model, d, random, stack, type, light, overlay);
            put(consumer, poseStack, model, null, random, stack, type, light, overlay);
        }
    }

    private void put(VertexConsumer consumer, PoseStack poseStack, BakedModel model, Direction side, RandomSource random,
                     ItemStack stack, RenderType type, int light, int overlay) {
        random.setSeed(42L);
        for (BakedQuad q : model.getQuads(null, side, random, ModelData.EMPTY, type)) {
            int c = q.isTinted() ? itemColors.getColor(stack, q.getTintIndex()) : -1;
            consumer.putBulkData(poseStack.last(), q, (c >> 16 & 255) / 255f, (c >> 8 & 255) / 255f, (c & 255) / 255f, 1f, light, overlay);
        }
    }
}
