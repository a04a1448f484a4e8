package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.registry.CFAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Keeps seat-restraint state in step with the seat's block entity. Runs on the
 * player tick for any player riding a seat.
 */
public final class SeatLockTicker {

    private SeatLockTicker() {}

    /**
     * On the server, marks the seat's block entity occupied and mirrors its
     * restraint bar onto the seat's lock flag. On both sides, keeps a
     * restrained rider from crouching.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.getVehicle() instanceof SeatEntity seat)) {
            return;
        }

        Level level = player.level();
        if (!level.isClientSide) {
            // A rider means the seat is in use.
            BlockPos seatPos = seat.getData(CFAttachments.SEAT_POS.get()).orElse(null);
            // A missing seat position, or a block entity of another type, leaves the seat
            // unlocked.
            CoasterSeatBlockEntity be = seatPos != null && level.getBlockEntity(seatPos) instanceof CoasterSeatBlockEntity b ? b : null;
            if (be != null) {
                be.markOccupied();
            }

            // The seat is locked exactly while its bar is down.
            boolean barDown = be != null && be.isBarDown();
            // Writes only on change, so the attachment is not set again every tick.
            if (seat.getData(CFAttachments.LOCKED.get()) != barDown) {
                seat.setData(CFAttachments.LOCKED.get(), barDown);
            }
        }

        // Creative and spectator players are never restrained.
        boolean locked = seat.getData(CFAttachments.LOCKED.get()) && !player.isCreative() && !player.isSpectator();

        // Crouching is undone every tick instead of being blocked, so crouch input has no lasting
        // effect while locked.
        if (locked && player.getPose() == Pose.CROUCHING) {
            player.setPose(Pose.STANDING);
        }
    }
}
