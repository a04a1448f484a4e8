package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws a block state's baked model as a translucent gold-tinted plate, for the in-world
 * support overlays.
 */
@OnlyIn(Dist.CLIENT)
public final class SupportPlateRender {

    /** The gold plate tint, as ARGB. */
    public static final int ITEM_COLOR = 0xFFF2D24A;

    // Tint as floats.
    private static final float R = 0.95f;
    /**
     * 0.95, 0.83 and 0.29 approximate the F2, D2 and 4A channels of ITEM_COLOR (242, 210 and 74
     * out of 255). Alpha is 0.55 here, not the FF of ITEM_COLOR.
     */
    private static final float G = 0.83f;
    private static final float B = 0.29f;
    private static final float A = 0.55f;

    /**
     * One shared source, reseeded before every getQuads call.
     */
    private static final RandomSource RAND =
            RandomSource.create();

    private SupportPlateRender() {}

    /** {@code true} if either hand of the local player holds the given item. */
    public static boolean holding(Item item) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        return mc.player.getMainHandItem().is(item) || mc.player.getOffhandItem().is(item);
    }

    /** Draw the gold plate for the given block state. */
    public static void draw(BlockState state, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        BakedModel model = mc.getBlockRenderer().getBlockModel(state);
        // A translucent entity type over the block atlas, so the alpha blends against the world.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        ModelData data = ModelData.EMPTY;
        PoseStack.Pose last = pose.last();
        for (Direction dir : Direction.values()) {
            // A fixed seed makes random-variant models return the same quads every frame and for
            // every face. As a result, every block of a state gets the same variant.
            RAND.setSeed(42L);
            put(vc, last, model.getQuads(state, dir, RAND, data, null), light, overlay);
        }
        RAND.setSeed(42L);
        // The null-direction pass adds the quads bound to no face. No face is culled, so all sides
        // are drawn.
        put(vc, last, model.getQuads(state, null, RAND, data, null), light, overlay);
    }

    /** Gold-tint every quad. */
    private static void put(VertexConsumer vc, PoseStack.Pose pose, List<BakedQuad> quads, int light, int overlay) {
        for (BakedQuad quad : quads) {
            // The tint multiplies the texture colour of each vertex.
            vc.putBulkData(pose, quad, R, G, B, A, light, overlay);
        }
    }
}
