/*
 * Checks that an empty-handed use press on the client, with the crosshair hitting nothing, seats
 * the player in a Toutatis cart only when the look lines up with one of its seats. clickEmpty
 * ticks once, recomputes the client's hit result from the client player's own reach and requires a
 * miss, then fires the client's use action. The test aims the server player with Host.lookAt
 * before each click, then checks the server player's vehicle and, after a tick, the client
 * player's.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.CartNoseBlock;
import dev.garbetra.coasterfins.entity.OffsetSeatEntity;
import dev.garbetra.coasterfins.logic.ToutatisCartSeats;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** An empty-handed right click into the air while looking at a Toutatis cart's seat sits the player there. */
class ToutatisCartClickHandlerTest {

    /** The player's right click with an empty hand, the crosshair on what the look hits within reach. */
    static void clickEmpty() {
        // The tick comes before the pick, so the hit result is computed only after the latest aim
        // has had a tick to apply.
        Host.tick(1);
        Minecraft mc = Minecraft.getInstance();
        mc.hitResult = mc.player.pick(mc.player.blockInteractionRange(), 1f, false);
        // A block hit here would send startUseItem down the block-use path instead, and the test
        // would no longer exercise seating from an air click.
        assertEquals(HitResult.Type.MISS, mc.hitResult.getType(), "the seat is looked at over the cladding");
        mc.startUseItem();
    }

    @Test
    void anEmptyClickLookingAtACartSeatSitsThePlayerButNotLookingAway() {
        // The boot call comes before clickEmpty first uses Minecraft.getInstance.
        StandInLauncher.boot();
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.TOUTATIS_CART.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setCreative(true); // the bars start lowered; a creative player passes them
        // The cart's facing is read from the placed block because visualWorldPos needs it to find
        // where seat 1 sits in the world.
        Direction facing = Host.level().getBlockState(pos).getValue(CartNoseBlock.FACING);
        try {
            // Aimed 4 blocks above and 3 along z from the block centre, where no seat is.
            Host.lookAt(p, Vec3.atCenterOf(pos).add(0, 4, 0).add(0, 0, 3));
            clickEmpty();
            assertNull(p.getVehicle(), "looking away: nothing to sit in");

            Host.lookAt(p, ToutatisCartSeats.visualWorldPos(Host.level(), pos, facing, 1));
            clickEmpty();
            var seat = assertInstanceOf(OffsetSeatEntity.class, p.getVehicle());
            // The SEAT_POS attachment ties the seat entity back to this cart's block position.
            assertEquals(java.util.Optional.of(pos), seat.getData(CFAttachments.SEAT_POS.get()), "a seat of this cart");
            Host.tick(1);
            assertNotNull(Minecraft.getInstance().player.getVehicle());
        } finally {
            // The finally block dismounts the player and removes the cart even when an assertion
            // fails.
            p.stopRiding();
            Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            Host.player(pos);
            Host.tick(1);
        }
    }
}
