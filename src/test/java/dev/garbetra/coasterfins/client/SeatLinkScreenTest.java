/*
 * Opens a seat's link screen by using a wrench while sneaking, then re-initialises the screen in a
 * small window so clicks go through the shrunk panel fit. Scrolling the min range past the max
 * drags the max along, and the change reaches the seat only after a delay. Items are picked up
 * from the player's hotbar and dropped as ghosts on the two frequency slots, which must reach the
 * seat while the real items go back to the inventory.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.ScrollInput;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.menu.SeatLinkMenu;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Sneak-wrenching a seat opens its link screen; the range scrolls (on a shrunk panel too) and the ghost frequencies reach the seat. */
class SeatLinkScreenTest {

    private static Slot slotHolding(SeatLinkMenu menu, ItemStack stack) {
        // Matches on item type only, not count or data; orElseThrow fails the test if the menu
        // shows no such item.
        return menu.slots.stream().filter(s -> ItemStack.isSameItem(s.getItem(), stack)).findFirst().orElseThrow();
    }

    @Test
    void sneakWrenchOpensTheLinkScreenWhoseRangeAndGhostSlotsReachTheSeat() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.COASTER_SEATS.get(DyeColor.RED).get());
        CoasterSeatBlockEntity seat = (CoasterSeatBlockEntity) Host.level().getBlockEntity(pos);
        ItemStack freqA = new ItemStack(CFItems.CART_PAINTER.get()), freqB = new ItemStack(CFItems.DRINK_CUP.get());
        // Copies go into hotbar slots 1 and 2, so freqA and freqB stay untouched as references for
        // the checks.
        p.getInventory().setItem(1, freqA.copy());
        p.getInventory().setItem(2, freqB.copy());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        p.setShiftKeyDown(true);
        // Sneak is set on both the server player and the client's key, and both are cleared right
        // after the click.
        Minecraft.getInstance().options.keyShift.setDown(true);
        Gui.useOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
        Minecraft.getInstance().options.keyShift.setDown(false);
        p.setShiftKeyDown(false);
        // Same instance, not just an equal block: the wrench left the seat in place.
        assertSame(seat, Host.level().getBlockEntity(pos), "the seat stays");
        SeatLinkScreen screen = assertInstanceOf(SeatLinkScreen.class, Gui.screen());
        SeatLinkMenu menu = screen.getMenu();
        assertEquals(pos, menu.seatPos());
        Host.tick(8); // the screen ignores clicks for its first ticks
        // At 427 by 150 the panel does not fit, so Gui.clickAt and Gui.scroll must map their
        // points through the screen's fit.
        screen.init(Minecraft.getInstance(), 427, 150); // a small window: the panel is drawn shrunk

        // Min scrolled past max (8 + 6 x 10 > 64) drags max up with it; the range goes out 20 ticks later.
        Screen.shiftDown = true;
        // The first two scroll inputs, in the order the screen added them, are min and max.
        ScrollInput min = Gui.widgets(ScrollInput.class).get(0), max = Gui.widgets(ScrollInput.class).get(1);
        for (int i = 0; i < 6; i++) Gui.scroll(min, 1);
        Screen.shiftDown = false;
        // Worked through: min starts at 8, six shifted steps of 10 reach 68, above max's 64, so
        // max is pushed to 68 as well.
        assertEquals(68, max.getState());
        Host.tick(19);
        // The seat still holds the old max after 19 ticks; one more tick sends the pair.
        assertEquals(64, seat.getMaxRange(), "not sent before the 20 ticks pass");
        Host.tick(1);
        assertEquals(68, seat.getMinRange());
        assertEquals(68, seat.getMaxRange());

        // Frequencies: pick an item up, drop a ghost of it on a frequency slot, put it back.
        Slot ghost1 = menu.slots.get(menu.slots.size() - 2), ghost2 = menu.slots.get(menu.slots.size() - 1);
        // Each step pairs a reference item with its ghost slot: pick the item up from its slot,
        // click the ghost slot, then click the first slot again to put the item back.
        for (Object[] step : new Object[][] {{freqA, ghost1}, {freqB, ghost2}}) {
            Slot from = slotHolding(menu, (ItemStack) step[0]);
            Gui.clickSlot(from);
            Gui.clickSlot((Slot) step[1]);
            Gui.clickSlot(from);
        }
        // The first icon button closes the screen, and the frequencies are read from the seat
        // afterwards.
        Gui.press(Gui.widgets(IconButton.class).get(0));
        assertNull(Gui.screen());
        assertTrue(ItemStack.isSameItem(freqA, seat.frequencyFirst()));
        assertTrue(ItemStack.isSameItem(freqB, seat.frequencyLast()));
        assertTrue(ItemStack.isSameItem(freqA, p.getInventory().getItem(1)), "a ghost slot keeps no item");
        assertTrue(ItemStack.isSameItem(freqB, p.getInventory().getItem(2)));
        // The hotbar slots are emptied again after the checks.
        p.getInventory().setItem(1, ItemStack.EMPTY);
        p.getInventory().setItem(2, ItemStack.EMPTY);
        Host.player(pos);
    }
}
