/*
 * Tests the BM inverted cart block. A player looking at one of its chairs and sending
 * SitCladdingPayload is seated on an OffsetSeatEntity at that chair's sit position. A second
 * request does not move a seated rider. The block's outline turns with its facing. Both tests
 * clear the block, and any seat entity, in finally blocks so a failed assertion leaves nothing
 * behind.
 */
package dev.garbetra.coasterfins.logic;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.CartNoseBlock;
import dev.garbetra.coasterfins.entity.OffsetSeatEntity;
import dev.garbetra.coasterfins.network.SitCladdingPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Sitting in cladding carts by looking at a chair, and the carts' facing-rotated shapes. */
class CladdingCartsTest {

    @Test
    void lookingAtABmChairAndSendingSitSeatsThePlayerThere() {
        ServerLevel level = Host.level();
        BlockPos o = Host.freshPos();
        ServerPlayer p = Host.player(o);
        p.setYRot(-90f); // facing east: the cart is placed facing east
        Host.place(p, o, CFItems.BM_INVERTED_CART.get());
        Host.tick(1); // the cart registers its chairs on its first tick
        // The facing is read back from the placed block state rather than assumed from the
        // player's rotation.
        Direction facing = level.getBlockState(o).getValue(CartNoseBlock.FACING);
        assertEquals(Direction.EAST, facing);
        Entity seat = null;
        try {
            Host.player(o);
            p.setCreative(true); // the chair bars start lowered; only creative players pass them
            // The player aims at the visual position of chair slot 2 for this facing.
            Host.lookAt(p, BmInvertedCartSeats.visualWorldPos(level, o, facing, 2));
            PacketDistributor.sendToServer(new SitCladdingPayload());
            seat = p.getVehicle();
            assertInstanceOf(OffsetSeatEntity.class, seat);
            // The seat stands exactly, to 1e-9, at slot 2's sit position for this facing.
            assertEquals(0, seat.position().distanceTo(BmInvertedCartSeats.sitPos(o, facing, 2)), 1e-9);
            // Already seated: a second request does not move the rider.
            Host.lookAt(p, BmInvertedCartSeats.visualWorldPos(level, o, facing, 0));
            // The player now looks at slot 0 while already seated on slot 2.
            PacketDistributor.sendToServer(new SitCladdingPayload());
            assertSame(seat, p.getVehicle());
            // One occupied slot, and that slot being 2, shows the second request took no chair.
            assertEquals(1, BmInvertedCartSeats.occupiedCount(level, o, facing));
            assertTrue(BmInvertedCartSeats.isSlotOccupied(level, o, facing, 2));
        } finally {
            Host.player(o);
            // The seat is null if an assertion failed before the player mounted.
            if (seat != null) seat.discard();
            level.setBlock(o, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void bmInvertedCartOutlineTurnsWithItsFacing() {
        ServerLevel level = Host.level();
        BlockPos o = Host.freshPos();
        ServerPlayer p = Host.player(o);
        try {
            // Authored facing north: x -1.75..2.75, y -0.125..3, z -0.125..1.5 (blocks).
            p.setYRot(-90f);
            Host.place(p, o, CFItems.BM_INVERTED_CART.get());
            // Facing east maps authored z to x as 1 - z: z 1.5 becomes x -0.5 and z -0.125 becomes
            // 1.125, while authored x -1.75..2.75 becomes z.
            assertEquals(new AABB(-0.5, -0.125, -1.75, 1.125, 3.0, 2.75), level.getBlockState(o).getShape(level, o).bounds());
            level.setBlock(o, Blocks.AIR.defaultBlockState(), 3);
            p.setYRot(0f); // facing south
            Host.place(p, o, CFItems.BM_INVERTED_CART.get());
            // Facing south maps x to 1 - x and z to 1 - z. The x range -1.75..2.75 is symmetric
            // about 0.5 and stays the same, while z -0.125..1.5 becomes -0.5..1.125.
            assertEquals(new AABB(-1.75, -0.125, -0.5, 2.75, 3.0, 1.125), level.getBlockState(o).getShape(level, o).bounds());
        } finally {
            level.setBlock(o, Blocks.AIR.defaultBlockState(), 3);
            Host.player(o);
        }
    }
}
