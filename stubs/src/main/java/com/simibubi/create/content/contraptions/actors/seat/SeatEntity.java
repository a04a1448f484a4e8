// Stand-in for com.simibubi.create.content.contraptions.actors.seat.SeatEntity (Create): plain, written from the mod's calls.
package com.simibubi.create.content.contraptions.actors.seat;

import com.aesefficio.interiors.content.block.chair.DirectionalSeatBlock;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The invisible entity a sitting player rides; on the server it goes away once empty or off its seat block. */
public class SeatEntity extends Entity {
    public static final EntityType<SeatEntity> TYPE = new EntityType<>((type, level) -> new SeatEntity(level), 0.25f, 0.35f);

    public SeatEntity(Level level) {
        super(TYPE, level);
    }

    @Override
    public void tick() {
        if (level().isClientSide) return;
        boolean onSeat = level().getBlockState(blockPosition()).getBlock() instanceof DirectionalSeatBlock;
        if (!isVehicle() || !onSeat) {
            ejectPassengers();
            discard();
        }
    }
}
