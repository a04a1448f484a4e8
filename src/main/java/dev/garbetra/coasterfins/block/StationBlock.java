/*
 * Gives Create's IBE helper its block entity class and registered type, and ties the station to
 * the track through its block entity. Placement runs on both sides: the server binds the player's
 * pending span into the new StationBlockEntity, while the client only clears its local pick. A use
 * with an empty hand opens StationMenu from the server, writing the block position into the open
 * packet for the client side.
 */
package dev.garbetra.coasterfins.block;

import com.simibubi.create.foundation.block.IBE;

import dev.garbetra.coasterfins.event.StationClickHandler;
import dev.garbetra.coasterfins.menu.StationMenu;
import dev.garbetra.coasterfins.registry.CFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Station block. Placing it binds the station (and pre-station) span the placer picked with the
 * station item; using it opens the frequency and dispatch menu.
 */
public class StationBlock extends Block implements IBE<StationBlockEntity> {

    public StationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Class<StationBlockEntity> getBlockEntityClass() {
        return StationBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends StationBlockEntity> getBlockEntityType() {
        // The holder is read on each call, so this must not run before the block entity types are
        // registered.
        return CFBlockEntities.STATION.get();
    }

    /** The picks are consumed by the placement: bound on the server, dropped on the client. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a player can have picked a span, so any other placer, or none, leaves the station
        // unbound.
        if (!(placer instanceof Player player)) return;
        if (level.isClientSide) {
            StationClickHandler.clearClientSelection();
        } else if (level.getBlockEntity(pos) instanceof StationBlockEntity station) {
            // Without a StationBlockEntity at the position, nothing is bound.
            StationClickHandler.bindPendingSpan(player, station);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens menus; the client learns of it from the open packet the server
        // sends.
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof StationBlockEntity station) {
            // StationMenu.createOnClient reads exactly this one position back.
            BlockPos at = pos.immutable();
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new StationMenu(id, inv, station),
                    Component.translatable("menu.coasterfins.station.title")), buf -> buf.writeBlockPos(at));
        }
        // The click is taken on both sides even when no menu opened: success on the client,
        // consume on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
