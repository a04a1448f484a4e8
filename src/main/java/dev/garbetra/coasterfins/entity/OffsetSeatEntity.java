/*
 * A Create seat that, on the server, discards itself once it has no passenger and has existed for
 * more than five ticks; on the client its tick does nothing.
 */
package dev.garbetra.coasterfins.entity;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import net.minecraft.world.level.Level;

public class OffsetSeatEntity extends SeatEntity {

    public OffsetSeatEntity(Level level) {
        super(level);
    }

    @Override
    public void tick() {
        if (level().isClientSide) return;
        if (this.isVehicle()) return;
        if (this.tickCount > 5) {
            discard();
        }
    }
}
