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
import dev.garbetra.coasterfins.block.BmInvertedCartBlockEntity;
import dev.garbetra.coasterfins.block.CartNoseBlock;
import dev.garbetra.coasterfins.logic.BmInvertedCartSeats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.render.SuperBufferFactory;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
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
 * Draws an inverted cart as five baked models: the chassis plus a separate bar arm per seat
 * ({@code _bars_0..3}). Each arm keeps its absolute vertex positions and is rotated as a group
 * about its own hinge to fan open. Quads are tinted from the block's three colours.
 */
public class BmInvertedCartRenderer implements BlockEntityRenderer<BmInvertedCartBlockEntity> {
    /**
     * The chassis; drawn once per frame, unrotated apart from the facing and scale.
     */
    public static final ModelResourceLocation BODY_MODEL = ModelResourceLocation.standalone(CoasterFins.id("block/bm_inverted_cart"));
    /**
     * Index i pairs with BmInvertedCartSeats.HINGE[i] in render, which loops over exactly four
     * arms.
     */
    public static final ModelResourceLocation[] BAR_MODELS = new ModelResourceLocation[BmInvertedCartSeats.COUNT];

    /** The 1.5x showcase scale applied about {@link BmInvertedCartSeats#MESH_PIVOT}. */
    private static final float SCALE = 1.5F;

    static {
        // Fills in _bars_0 to _bars_3; the array must already exist, so it is declared above this
        // block.
        for (int i = 0; i < BAR_MODELS.length; i++)
            BAR_MODELS[i] = ModelResourceLocation.standalone(CoasterFins.id("block/bm_inverted_cart_bars_" + i));
    }

    /**
     * Cached because Direction.values() returns a new array on every call.
     */
    private static final Direction[] CULL_FACES = Direction.values();
    /**
     * Shared by every bake; emit reseeds it before each use, so earlier draws from it never change
     * which quads come out.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    /** Baked, tinted meshes keyed by model + the block's colours. */
    private static final Map<CacheKey, SuperByteBuffer> MESH = new HashMap<>();

    public BmInvertedCartRenderer(BlockEntityRendererProvider.Context context) {}

    /** Drops every cached mesh so they re-bake against fresh model quads. */
    public static void invalidateCache() {
        MESH.clear();
    }

    @Override
    public void render(BmInvertedCartBlockEntity be, float partialTick, PoseStack ms, MultiBufferSource buffer,
                       int light, int overlay) {
        // Falls back to NORTH, that is no turn, when the state has no FACING property.
        Direction facing = be.getBlockState().hasProperty(CartNoseBlock.FACING)
            ? be.getBlockState().getValue(CartNoseBlock.FACING) : Direction.NORTH;
        // Example: progress 0.5 gives an open angle of 52.5 degrees.
        float p = be.barProgress(partialTick);
        // Bars swing from 105 degrees (progress 0) down to 0 (progress 1).
        float open = Mth.lerp(p, BmInvertedCartSeats.OPEN_ANGLE, 0.0F);

        // Negated at the mulPose below, so EAST turns the pose by -90 degrees about Y.
        float yRot = switch (facing) {
            case NORTH -> 0;
            case SOUTH -> 180;
            case EAST -> 90;
            case WEST -> 270;
            default -> 0;
        };

        Minecraft mc = Minecraft.getInstance();
        BlockState state = be.getBlockState();
        int primary = be.getPrimaryColor();
        int secondary = be.getSecondaryColor();
        int tertiary = be.getTertiaryColor();
        VertexConsumer vc = buffer.getBuffer(RenderType.cutoutMipped());

        // Order matters: facing is outermost, then scale, then each hinge swing. So the pivot and
        // hinges are read in the model's own unturned, unscaled coordinates.
        ms.pushPose();
        // Facing about the block's centre.
        ms.translate(0.5, 0.5, 0.5);
        ms.mulPose(Axis.YP.rotationDegrees(-yRot));
        ms.translate(-0.5, -0.5, -0.5);

        // The 1.5x showcase scale about the mesh pivot.
        Vec3 pivot = BmInvertedCartSeats.MESH_PIVOT;
        // The translate-scale-translate keeps the pivot fixed while everything else grows 1.5x
        // away from it.
        ms.translate(pivot.x, pivot.y, pivot.z);
        ms.scale(SCALE, SCALE, SCALE);
        ms.translate(-pivot.x, -pivot.y, -pivot.z);

        // Holder chassis — fixed, unrotated.
        draw(cached(BODY_MODEL, primary, secondary, tertiary, mc, state), ms, vc, light, overlay);

        // Each bar arm fans open as its own group about its own hinge, all rotated about X by the
        // same amount.
        for (int i = 0; i < BmInvertedCartSeats.COUNT; i++) {
            Vec3 hinge = BmInvertedCartSeats.HINGE[i];
            // Pushed per arm so one arm's swing does not pile onto the next. Without it, the
            // fourth arm would turn by four times the open angle.
            ms.pushPose();
            // Same sandwich as the scale: the arm turns about its hinge, not about the origin.
            ms.translate(hinge.x, hinge.y, hinge.z);
            ms.mulPose(Axis.XP.rotationDegrees(open));
            ms.translate(-hinge.x, -hinge.y, -hinge.z);
            draw(cached(BAR_MODELS[i], primary, secondary, tertiary, mc, state), ms, vc, light, overlay);
            ms.popPose();
        }
        ms.popPose();
    }

    private static void draw(SuperByteBuffer mesh, PoseStack ms, VertexConsumer vc, int light, int overlay) {
        // A missing or empty mesh draws nothing.
        if (mesh == null || mesh.isEmpty())
            return;
        // The mesh is cached and shared, so reset() clears whatever the previous draw left before
        // this draw's light and overlay are applied.
        mesh.reset().light(light).overlay(overlay).renderInto(ms, vc);
    }

    /**
     * Fetches the baked mesh for {@code loc}, baking it on a miss. Cached meshes are cleared by
     * {@link #invalidateCache}.
     */
    private static SuperByteBuffer cached(ModelResourceLocation loc, int primary, int secondary, int tertiary,
                                          Minecraft mc, BlockState state) {
        // A record, so two keys with the same model and colours are equal and find the same entry.
        CacheKey key = new CacheKey(loc, primary, secondary, tertiary);
        SuperByteBuffer hit = MESH.get(key);
        if (hit != null)
            return hit;
        BakedModel model = mc.getModelManager().getModel(loc);
        SuperByteBuffer baked = bake(model, state, primary, secondary, tertiary);
        MESH.put(key, baked);
        return baked;
    }

    /**
     * Bakes {@code model}'s tinted quads into a static SuperByteBuffer by filling a {@link BufferBuilder}
     * in the block vertex format.
     */
    private static SuperByteBuffer bake(BakedModel model, BlockState state, int primary, int secondary, int tertiary) {
        int[] colors = new int[] {primary, secondary, tertiary};
        PoseStack pose = new PoseStack(); // identity; the block transform is applied at draw time
        try (ByteBufferBuilder alloc = new ByteBufferBuilder(1024)) {
            BufferBuilder bb = new BufferBuilder(alloc, VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
            emit(bb, pose.last(), model, state, colors);
            // build() gives null when no vertices were written. In that case the block's own model
            // stands in.
            MeshData mesh = bb.build();
            if (mesh == null)
                return SuperBufferFactory.getInstance().createForBlock(state); // empty-mesh fallback
            // The MeshData is closed even if create throws.
            try {
                return SuperBufferFactory.getInstance().create(mesh);
            } finally {
                mesh.close();
            }
        }
    }

    /** Writes every quad of {@code model} (all faces plus the null/uncullable list) into {@code vc}. */
    private static void emit(VertexConsumer vc, PoseStack.Pose pose, BakedModel model, BlockState state, int[] colors) {
        // Reseeded so the render-type list is the same on every bake.
        RANDOM.setSeed(42L); // the model selects its quads deterministically off this fixed seed
        ModelData data = ModelData.EMPTY;
        for (RenderType type : model.getRenderTypes(state, RANDOM, data)) {
            // Reseeded again per render type, so each type's getQuads sees the same sequence.
            RANDOM.setSeed(42L);
            for (Direction dir : CULL_FACES)
                put(vc, pose, model.getQuads(state, dir, RANDOM, data, type), colors);
            put(vc, pose, model.getQuads(state, null, RANDOM, data, type), colors); // quads with no cull face
        }
    }

    private static void put(VertexConsumer vc, PoseStack.Pose pose, List<BakedQuad> quads, int[] colors) {
        // Light is packed as 15 << 20 (sky) plus 15 << 4 (block), giving 0xF000F0.
        for (BakedQuad quad : quads) {
            int rgb = tint(quad.getTintIndex(), colors);
            // Example: 0xF9801D gives r = 249/255 ≈ 0.976, g = 128/255 ≈ 0.502, b = 29/255 ≈
            // 0.114.
            float r = ((rgb >> 16) & 0xFF) / 255f;
            float g = ((rgb >> 8) & 0xFF) / 255f;
            float b = (rgb & 0xFF) / 255f;
            // Bake at full light — the cached mesh is re-lit at draw time (light()).
            vc.putBulkData(pose, quad, r, g, b, 1f, 15 << 20 | 15 << 4, OverlayTexture.NO_OVERLAY);
        }
    }

    /** 1 = secondary; 2 = tertiary; 0 or any other non-negative index = primary; untinted = white. */
    private static int tint(int index, int[] colors) {
        // Indices 1 and 2 pick the second and third colour; any index above 2 falls through to
        // primary.
        if (index == 1) return colors[1];
        if (index == 2) return colors[2];
        return index >= 0 ? colors[0] : 0xFFFFFF; // -1 = untinted: no colour
    }

    /**
     * The box is not turned with the facing, so it always spans 4.5 blocks in X and 2.5 in Z
     * beyond the block.
     */
    @Override
    public AABB getRenderBoundingBox(BmInvertedCartBlockEntity be) {
        // Culling box around the block, sized for the scaled cart plus the fully-open bars.
        return new AABB(be.getBlockPos()).inflate(4.5, 3.5, 2.5);
    }

    /** Always renders, even when the block itself is off screen. */
    @Override
    public boolean shouldRenderOffScreen(BmInvertedCartBlockEntity be) {
        // With this true, shouldRender's distance test is the only cull.
        return true;
    }

    /**
     * The player's effective render distance in blocks (chunks x 16), never below 256.
     */
    public int getViewDistance() {
        // Example: 12 chunks gives 192, raised to 256; 32 chunks gives 512.
        int chunks = Minecraft.getInstance().options.getEffectiveRenderDistance();
        return Math.max(256, chunks * 16);
    }

    @Override
    public boolean shouldRender(BmInvertedCartBlockEntity be, Vec3 cameraPos) {
        // Distance-only cull to the player's render distance (see getViewDistance).
        return Vec3.atCenterOf(be.getBlockPos()).closerThan(cameraPos, getViewDistance());
    }

    private record CacheKey(ModelResourceLocation model, int primary, int secondary, int tertiary) {}
}
