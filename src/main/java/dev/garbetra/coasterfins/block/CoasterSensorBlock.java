package dev.garbetra.coasterfins.block;

import com.simibubi.create.foundation.block.IBE;

import dev.garbetra.coasterfins.event.CoasterSensorClickHandler;
import dev.garbetra.coasterfins.registry.CFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Coaster sensor: a redstone source putting out its block entity's power. Placing it binds the
 * track point or span the placer picked with the sensor item beforehand.
 */
public class CoasterSensorBlock extends Block implements IBE<CoasterSensorBlockEntity> {

    public CoasterSensorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Class<CoasterSensorBlockEntity> getBlockEntityClass() {
        return CoasterSensorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CoasterSensorBlockEntity> getBlockEntityType() {
        return CFBlockEntities.COASTER_SENSOR.get();
    }

    /** The picks are consumed by the placement: bound on the server, dropped on the client. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!(placer instanceof Player player)) return;
        if (level.isClientSide) {
            CoasterSensorClickHandler.clearClientSelection();
        } else if (level.getBlockEntity(pos) instanceof CoasterSensorBlockEntity sensor) {
            CoasterSensorClickHandler.bindPendingPoint(player, sensor);
        }
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    /** The same power on every side; CoasterSensorBlockEntity.setPower updates the neighbours. */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return level.getBlockEntity(pos) instanceof CoasterSensorBlockEntity sensor ? sensor.getPower() : 0;
    }
}
