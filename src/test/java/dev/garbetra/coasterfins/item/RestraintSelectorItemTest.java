/*
 * Tests the restraint selector item against a placed red coaster seat. A bar type sent in
 * SetRestraintTypePayload is stored on the held selector, and using the selector on the seat puts
 * that type onto it. Sneaking instead copies the seat's type back into the selector and leaves the
 * seat unchanged. Each step is checked by its overlay message key and click-sound pitch, by a save
 * and load of the seat, and by clamping of out-of-range type ids.
 */
package dev.garbetra.coasterfins.item;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.network.SetRestraintTypePayload;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The restraint selector: a bar type chosen on its screen goes onto a seat; sneaking copies the seat's type. */
class RestraintSelectorItemTest {

    @Test
    void chosenBarTypeGoesOntoTheSeatAndSneakingCopiesIt() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.COASTER_SEATS.get(DyeColor.RED).get());
        CoasterSeatBlockEntity seat = (CoasterSeatBlockEntity) Host.level().getBlockEntity(pos);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.RESTRAINT_SELECTOR.get()));

        // The payload is sent before the use, so the type it sets on the held selector is the one
        // the following use applies to the seat.
        PacketDistributor.sendToServer(new SetRestraintTypePayload(true, RestraintBarType.T_BAR.ordinal()));
        // Recording the sound count first lets the check below read the first sound added by this
        // use rather than an earlier one.
        int sounds = Host.level().sounds.size();
        assertTrue(Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(RestraintBarType.T_BAR, seat.getBarType());
        assertMessage(p, "message.coasterfins.restraint.set");
        Level.PlayedSound click = Host.level().sounds.get(sounds);
        assertEquals(SoundEvents.UI_BUTTON_CLICK.value(), click.sound());
        // Pitch 1.1 marks setting a type; the sneaking copy below plays the same click at 0.8, so
        // the pitch tells the two actions apart.
        assertEquals(1.1f, click.pitch());

        // Sneaking with a selector set to LAP copies T_BAR from the seat and leaves the seat alone.
        ItemStack other = new ItemStack(CFItems.RESTRAINT_SELECTOR.get());
        RestraintSelectorItem.setType(other, RestraintBarType.LAP);
        p.setItemInHand(InteractionHand.MAIN_HAND, other);
        // Holding shift turns the same use on the same seat into a copy from the seat instead of a
        // write to it.
        p.setShiftKeyDown(true);
        assertTrue(Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND).consumesAction());
        // The copied type is read from the stack now in the main hand, which is where the copy
        // lands.
        assertEquals(RestraintBarType.T_BAR, RestraintSelectorItem.getType(p.getMainHandItem()));
        assertEquals(RestraintBarType.T_BAR, seat.getBarType());
        assertMessage(p, "message.coasterfins.restraint.copied");
        assertEquals(0.8f, Host.level().sounds.get(Host.level().sounds.size() - 1).pitch());

        // The seat keeps its type through save and load.
        var tag = seat.saveWithFullMetadata(Host.level().registryAccess());
        // A new block entity is built at the same position and state and filled only from the
        // saved tag, so T_BAR can only come from what was saved.
        CoasterSeatBlockEntity loaded = new CoasterSeatBlockEntity(pos, seat.getBlockState());
        loaded.loadWithComponents(tag, Host.level().registryAccess());
        assertEquals(RestraintBarType.T_BAR, loaded.getBarType());
        // Removing the seat keeps this position from carrying it into other tests.
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void outOfRangeTypeIdsAreClampedAndOtherBlocksPass() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        ItemStack selector = new ItemStack(CFItems.RESTRAINT_SELECTOR.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, selector);
        // A fresh selector with nothing set reads as OVER_SHOULDER.
        assertEquals(RestraintBarType.OVER_SHOULDER, RestraintSelectorItem.getType(selector));
        // Id 9 is clamped to COMBO and -3 to OVER_SHOULDER, so ids past either end go to the
        // nearest end rather than failing.
        PacketDistributor.sendToServer(new SetRestraintTypePayload(true, 9));
        assertEquals(RestraintBarType.COMBO, RestraintSelectorItem.getType(selector));
        PacketDistributor.sendToServer(new SetRestraintTypePayload(true, -3));
        assertEquals(RestraintBarType.OVER_SHOULDER, RestraintSelectorItem.getType(selector));
        // No seat was placed in this test, so using the selector on the block below the spot does
        // not consume the action.
        assertFalse(Host.useOn(p, pos.below(), Direction.UP, InteractionHand.MAIN_HAND).consumesAction());
    }

    /**
     * Checks that the player's latest message was shown as an overlay and carries the given key.
     */
    private static void assertMessage(Player p, String key) {
        var last = p.displayedMessages.get(p.displayedMessages.size() - 1);
        assertTrue(last.overlay());
        assertEquals(key, Host.lastMessageKey(p));
    }
}
