/*
 * Behaves as the swivel bearing block in every respect shown except the block-entity type it
 * reports, which is the LINKED_SWIVEL_BEARING registration, looked up from its registry holder on
 * each call.
 */
package dev.garbetra.coasterfins.block;

import dev.garbetra.coasterfins.registry.CFBlockEntities;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlock;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class LinkedSwivelBearingBlock extends SwivelBearingBlock {

    public LinkedSwivelBearingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntityType<? extends SwivelBearingBlockEntity> getBlockEntityType() {
        return CFBlockEntities.LINKED_SWIVEL_BEARING.get();
    }
}
