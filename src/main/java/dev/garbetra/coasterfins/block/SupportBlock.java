/*
 * Invisible block with no collision, occlusion, support or visual shape. Its outline appears as a
 * full cube only to a player holding one of three rivet or support items. getShape passes the
 * collision context to holding, which needs a player entity and calls revealedTo, which checks
 * both hands with reveals. Through IBE it is paired with SupportBlockEntity and the SUPPORT_BLOCK
 * type.
 */
package dev.garbetra.coasterfins.block;

import com.simibubi.create.foundation.block.IBE;

import dev.garbetra.coasterfins.registry.CFBlockEntities;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SupportBlock extends Block implements IBE<SupportBlockEntity> {

    public SupportBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext ctx) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getBlockSupportShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getOcclusionShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getVisualShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext ctx) {
        return Shapes.empty();
    }

    // Selectable only while the player holds a support-related item
    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext ctx) {
        return holding(ctx) ? Shapes.block() : Shapes.empty();
    }

    @Override
    protected boolean skipRendering(final BlockState state, final BlockState adjacentState, final Direction side) {
        // Every face is skipped against any neighbour, matching the invisible render shape.
        return true;
    }

    @Override
    protected float getShadeBrightness(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // Full brightness, so the block never darkens ambient occlusion around it.
        return 1.0f;
    }

    @Override
    protected boolean propagatesSkylightDown(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return true;
    }

    @Override
    public Class<SupportBlockEntity> getBlockEntityClass() {
        return SupportBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SupportBlockEntity> getBlockEntityType() {
        return (BlockEntityType) CFBlockEntities.SUPPORT_BLOCK.get();
    }

    /**
     * Public so other code can use the same item test; a null player is never revealed to.
     */
    public static boolean revealedTo(final Player player) {
        return player != null
                && (reveals(player.getMainHandItem()) || reveals(player.getOffhandItem()));
    }

    private static boolean holding(final CollisionContext context) {
        // Contexts without an entity, or whose entity isn't a player, give the empty shape.
        return context instanceof EntityCollisionContext entity
                && entity.getEntity() instanceof Player player
                && revealedTo(player);
    }

    private static boolean reveals(final ItemStack stack) {
        // Either hand holding the support block item or one of the two rivet items counts.
        return !stack.isEmpty()
                && (stack.is((Item) CFItems.SUPPORT_BLOCK.get())
                || stack.is((Item) CFItems.SUPPORT_RIVET.get())
                || stack.is((Item) SimulatedCoasters.RIVET.get()));
    }
}
