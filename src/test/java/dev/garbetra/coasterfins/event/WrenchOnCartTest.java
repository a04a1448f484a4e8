/*
 * Places three carts in a row, couples the first two through a link entry in the clicked cart's
 * user data, and puts a fin above each cart's centre block. A wrench use on the clicked cart's
 * centre block must turn both coupled fins to the facing one step after the clicked fin's NORTH,
 * leave the uncoupled cart's EAST fin alone and report how many were turned; a sneaking use must
 * step them back to NORTH.
 */
package dev.garbetra.coasterfins.event;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.block.CoasterFinBlock;
import dev.garbetra.coasterfins.registry.CFBlocks;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A wrench click on a cart turns every fin of its train one step from the clicked cart's fin (WrenchOnCartHandler, TrainAlignment). */
class WrenchOnCartTest {

    @Test
    void wrenchOnACartAlignsTheFinsOfItsWholeTrainAndSneakingStepsBack() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        // The carts stand 3 blocks apart along x.
        ServerSubLevel clicked = Track.cart(Vec3.atCenterOf(pos.offset(0, 1, -3)));
        ServerSubLevel partner = Track.cart(Vec3.atCenterOf(pos.offset(3, 1, -3)));
        ServerSubLevel loose = Track.cart(Vec3.atCenterOf(pos.offset(6, 1, -3)));
        // Only the first two carts are coupled (one-way link is enough for the walk from the clicked cart).
        CompoundTag entry = new CompoundTag();
        // The link is a list of entries, each holding a partner UUID, stored under the coaster
        // add-on's key.
        entry.putUUID("partner", partner.getUniqueId());
        ListTag links = new ListTag();
        links.add(entry);
        CompoundTag root = new CompoundTag();
        root.put("simulatedcoasters:cart_train_links", links);
        clicked.setUserDataTag(root);
        // The partner's fin starts at EAST rather than NORTH, so ending at the same facing as the
        // clicked fin shows it is set from the clicked fin, not stepped from its own.
        BlockPos f1 = fin(clicked, Direction.NORTH), f2 = fin(partner, Direction.EAST), f3 = fin(loose, Direction.EAST);
        Host.tick(1); // fins list themselves on their first tick

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        // The click lands on the centre block of the clicked cart's plot.
        BlockPos cartBlock = clicked.getPlot().getCenterBlock();
        assertEquals(InteractionResult.SUCCESS, Host.useOn(p, cartBlock, Direction.UP, InteractionHand.MAIN_HAND));
        // The expected facing comes from nextFacing itself rather than a fixed direction.
        Direction next = CoasterFinBlock.nextFacing(Direction.NORTH);
        assertEquals(next, facing(f1));
        assertEquals(next, facing(f2));
        assertEquals(Direction.EAST, facing(f3), "a cart outside the train keeps its fin");
        var last = p.displayedMessages.get(p.displayedMessages.size() - 1);
        TranslatableContents msg = (TranslatableContents) last.message().getContents();
        assertEquals("message.coasterfins.aligned", msg.getKey());
        // The first argument, 2, counts the two coupled fins; the loose cart is not included.
        assertEquals(2, msg.getArgs()[0]);

        p.setShiftKeyDown(true);
        Host.useOn(p, cartBlock, Direction.UP, InteractionHand.MAIN_HAND);
        assertEquals(Direction.NORTH, facing(f1));
        // The sneaking step back goes from the clicked fin's current facing, so both return to
        // NORTH.
        assertEquals(Direction.NORTH, facing(f2));

        for (ServerSubLevel s : new ServerSubLevel[] {clicked, partner, loose}) Track.remove(s);
        Host.player(pos);
    }

    /**
     * Sets a fin through the cart's embedded level one above the plot's centre block and returns
     * that position, which facing then reads through Host.level().
     */
    private static BlockPos fin(ServerSubLevel cart, Direction facing) {
        BlockPos at = cart.getPlot().getCenterBlock().above();
        cart.getPlot().getEmbeddedLevelAccessor().setBlock(at,
                CFBlocks.COASTER_FIN.get().defaultBlockState().setValue(CoasterFinBlock.FACING, facing));
        return at;
    }

    private static Direction facing(BlockPos at) {
        return Host.level().getBlockState(at).getValue(CoasterFinBlock.FACING);
    }
}
