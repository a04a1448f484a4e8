/*
 * Draws the cart block entity as a body mesh plus one mesh per bar, first turning the whole pose
 * about the block centre to match its facing, then swinging each bar about its own hinge by an
 * angle interpolated from the entity's bar progress. Every mesh comes from a static cache shared
 * by all carts and keyed by model location and the three colours. On a miss the baked model's
 * quads are written into a standalone buffer, tinted by each quad's tint index, and stored.
 * Entries stay until invalidateCache clears the map, so each colour triple seen adds its own set
 * of meshes.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.CartNoseBlock;
import dev.garbetra.coasterfins.block.ToutatisCartBlockEntity;
import dev.garbetra.coasterfins.logic.ToutatisCartSeats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.render.SuperBufferFactory;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws the cart as baked block models. The body is one model; each side bar is its own model
 * so it can be swung about its own hinge. Meshes are baked once per model and colour set and
 * cached.
 */
public class ToutatisCartRenderer implements BlockEntityRenderer<ToutatisCartBlockEntity> {

    /** The chassis — everything except the four bars. */
    public static final ModelResourceLocation BODY_MODEL =
            ModelResourceLocation.standalone(CoasterFins.id("block/toutatis_cart"));

    /** The four bars, indexed the same as {@link ToutatisCartSeats#HINGE}. */
    public static final ModelResourceLocation[] BAR_MODELS = new ModelResourceLocation[ToutatisCartSeats.COUNT];

    static {
        // Builds one location per seat index, from toutatis_cart_bars_0 up to COUNT minus one, so
        // BAR_MODELS[i] pairs with HINGE[i].
        for (int i = 0; i < BAR_MODELS.length; i++)
            BAR_MODELS[i] = ModelResourceLocation.standalone(CoasterFins.id("block/toutatis_cart_bars_" + i));
    }

    /**
     * Held once because Direction.values() returns a fresh array on every call and emit walks it
     * for every bake.
     */
    private static final Direction[] CULL_FACES = Direction.values();

    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Grows by one entry per distinct CacheKey and is never trimmed except by invalidateCache.
     */
    private static final Map<CacheKey, SuperByteBuffer> MESH = new HashMap<>();

    public ToutatisCartRenderer(BlockEntityRendererProvider.Context ctx) {}

    /** Drop every baked mesh. */
    public static void invalidateCache() {
        MESH.clear();
    }

    @Override
    public void render(ToutatisCartBlockEntity be, float pt, PoseStack ms, MultiBufferSource buffers,
                       int light, int overlay) {
        // A state without FACING falls back to NORTH, which maps to a yaw of 0 below.
        Direction facing = be.getBlockState().hasProperty(CartNoseBlock.FACING)
                ? be.getBlockState().getValue(CartNoseBlock.FACING) : Direction.NORTH;

        // Bars swing from 105 degrees open to 0 as progress goes from 0 to 1.
        float progress = be.barProgress(pt);
        // Mth.lerp runs from OPEN_ANGLE at progress 0 to 0 at progress 1, so progress 0.5 gives
        // half of OPEN_ANGLE.
        float angle = Mth.lerp(progress, ToutatisCartSeats.OPEN_ANGLE, 0f);

        // NORTH and the vertical directions share the default of 0.
        float yaw = switch (facing) {
            case EAST  -> 90f;
            case SOUTH -> 180f;
            case WEST  -> 270f;
            default    -> 0f;
        };

        Minecraft mc = Minecraft.getInstance();
        BlockState source = be.getBlockState();
        int primary = be.getPrimaryColor();
        int secondary = be.getSecondaryColor();
        int tertiary = be.getTertiaryColor();

        // Every mesh goes into this single cutout layer, whatever render types the model itself
        // declares.
        VertexConsumer vc = buffers.getBuffer(RenderType.cutoutMipped());

        // Translating to the centre, rotating, then translating back turns the cart in place
        // inside its own block cell rather than about the block's corner.
        ms.pushPose();
        ms.translate(0.5, 0.5, 0.5);
        ms.mulPose(Axis.YP.rotationDegrees(-yaw));
        ms.translate(-0.5, -0.5, -0.5);

        draw(cached(BODY_MODEL, primary, secondary, tertiary, mc, source), ms, vc, light, overlay);

        for (int i = 0; i < ToutatisCartSeats.COUNT; i++) {
            Vec3 hinge = ToutatisCartSeats.HINGE[i];
            // The same translate, rotate, translate pattern pivots the bar about its hinge point;
            // the push and pop keep one bar's swing from adding onto the next.
            ms.pushPose();
            ms.translate(hinge.x, hinge.y, hinge.z);
            ms.mulPose(Axis.ZP.rotationDegrees(angle));
            ms.translate(-hinge.x, -hinge.y, -hinge.z);
            draw(cached(BAR_MODELS[i], primary, secondary, tertiary, mc, source), ms, vc, light, overlay);
            ms.popPose();
        }

        ms.popPose();
    }

    private static void draw(SuperByteBuffer mesh, PoseStack ms, VertexConsumer vc, int light, int overlay) {
        // A null or empty mesh is skipped rather than drawn.
        if (mesh == null || mesh.isEmpty()) return;
        // The buffer is a shared cached instance, so reset clears state left by its previous use
        // before this frame's light and overlay replace the full-bright values written at bake
        // time.
        mesh.reset().light(light).overlay(overlay).renderInto(ms, vc);
    }

    /**
     * One baked mesh per (model, colours).
     */
    private static SuperByteBuffer cached(ModelResourceLocation loc, int primary, int secondary, int tertiary,
                                          Minecraft mc, BlockState state) {
        // A bake that fell back to the plain block mesh is cached under this key too, so the
        // fallback is not retried on later frames.
        CacheKey key = new CacheKey(loc, primary, secondary, tertiary);
        SuperByteBuffer hit = MESH.get(key);
        if (hit != null) return hit;

        BakedModel model = mc.getModelManager().getModel(loc);
        SuperByteBuffer fresh = bake(model, state, primary, secondary, tertiary);
        MESH.put(key, fresh);
        return fresh;
    }

    /**
     * Bakes {@code model} into a standalone mesh tinted with the given colours. Falls back to the
     * block's own buffer when nothing was emitted.
     */
    private static SuperByteBuffer bake(BakedModel model, BlockState state, int primary, int secondary, int tertiary) {
        int[] tint = { primary, secondary, tertiary };
        PoseStack pose = new PoseStack();
        // The builder starts at 1024 bytes and grows as vertices are added; try-with-resources
        // frees its native memory once the mesh has been created.
        try (ByteBufferBuilder bb = new ByteBufferBuilder(1024)) {
            BufferBuilder builder = new BufferBuilder(bb, VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
            // A fresh PoseStack gives an identity pose, so vertices stay in model space and the
            // render-time pose is applied later by renderInto.
            emit(builder, pose.last(), model, state, tint);

            MeshData data = builder.build();
            // build returns null when no vertex was written, and the block state's own mesh is
            // used instead.
            if (data == null) return SuperBufferFactory.getInstance().createForBlock(state);
            try {
                return SuperBufferFactory.getInstance().create(data);
            } finally {
                // The MeshData is closed once create has returned, on success or on an exception.
                data.close();
            }
        }
    }

    private static void emit(VertexConsumer vc, PoseStack.Pose pose, BakedModel model, BlockState state, int[] tint) {
        // Reseeding before getRenderTypes and again for each layer makes models that pick quads at
        // random give the same quads on every bake.
        RANDOM.setSeed(42L);
        ModelData data = ModelData.EMPTY;
        for (RenderType layer : model.getRenderTypes(state, RANDOM, data)) {
            RANDOM.setSeed(42L);
            // All six face lists plus the unculled list are taken, because the mesh is drawn with
            // no neighbour culling.
            for (Direction dir : CULL_FACES) put(vc, pose, model.getQuads(state, dir, RANDOM, data, layer), tint);
            put(vc, pose, model.getQuads(state, null, RANDOM, data, layer), tint);
        }
    }

    private static void put(VertexConsumer vc, PoseStack.Pose pose, List<BakedQuad> quads, int[] tint) {
        for (BakedQuad quad : quads) {
            int rgb = tint(quad.getTintIndex(), tint);
            // The channels are split from 0xRRGGBB, for example 0xFF8000 gives 1.0, about 0.502
            // and 0.0.
            vc.putBulkData(pose, quad,
                    (rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1f,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        }
    }

    /** Tint index 1 and 2 pick the secondary and tertiary colour, other tinted quads the primary; untinted stay white. */
    private static int tint(int index, int[] colors) {
        // BakedQuad reports -1 for an untinted quad, so index 0 and any index above 2 both fall
        // through to the primary colour.
        return switch (index) {
            case 1 -> colors[1];
            case 2 -> colors[2];
            default -> index >= 0 ? colors[0] : 0xFFFFFF;
        };
    }

    /**
     * The record's generated equals and hashCode cover all four fields, so two carts sharing a
     * model and all three colours share one mesh.
     */
    private record CacheKey(ModelResourceLocation model, int primary, int secondary, int tertiary) {}

    @Override
    public AABB getRenderBoundingBox(ToutatisCartBlockEntity be) {
        // The block box widened by 3 horizontally and 2.5 vertically spans 7 by 6 by 7 blocks
        // around the cart.
        return new AABB(be.getBlockPos()).inflate(3.0, 2.5, 3.0);
    }

    @Override
    public boolean shouldRenderOffScreen(ToutatisCartBlockEntity be) {
        // Returning true asks for the cart to be drawn even when its own chunk section is out of
        // view.
        return true;
    }

    @Override
    public int getViewDistance() {
        // At least 256 blocks, more when the player's render distance reaches further.
        int chunks = Minecraft.getInstance().options.getEffectiveRenderDistance();
        // For example a render distance of 12 chunks gives 192 and so 256, while 20 chunks gives
        // 320.
        return Math.max(256, chunks * 16);
    }

    /** Distance cull using {@link #getViewDistance}. */
    @Override
    public boolean shouldRender(ToutatisCartBlockEntity be, Vec3 camera) {
        // Measures from the block centre and culls at or beyond the view distance, since
        // closerThan is a strict test.
        return Vec3.atCenterOf(be.getBlockPos()).closerThan(camera, getViewDistance());
    }
}
