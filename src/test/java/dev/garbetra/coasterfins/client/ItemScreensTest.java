/*
 * Opens each item's screen with a client-side use of the held item, clicks it, and reads the
 * result back from the stack still in the player's hand. The painter test clicks swatches at
 * positions worked out from the screen's size, not through widgets. The selector test presses a
 * button found by its translation key and checks both the item's stored type and the button's
 * marker.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.item.CartPainterItem;
import dev.garbetra.coasterfins.item.RestraintSelectorItem;
import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The screens held items open on the client: the cart painter's colour picker and the restraint selector. */
class ItemScreensTest {

    @Test
    void painterInTheOffHandOpensItsPickerAndASwatchRecolorsThatPainter() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        ItemStack painter = new ItemStack(CFItems.CART_PAINTER.get());
        // Three distinct starting colours let the test tell which row a click changed and which it
        // left alone.
        CartPainterItem.setColors(painter, 0x111111, 0x222222, 0x333333);
        p.setItemInHand(InteractionHand.OFF_HAND, painter);
        Gui.use(InteractionHand.OFF_HAND);
        CartPainterScreen screen = assertInstanceOf(CartPainterScreen.class, Gui.screen());
        assertFalse(screen.isPauseScreen());

        // The primary row's fifth swatch (yellow): rows sit at height/2 - 52, the 286 px grid is centred, 18 px a swatch.
        int gridX = (screen.width - 286) / 2;
        // Fifth swatch is index 4: x = gridX + 4 * 18 + 8 = gridX + 80, which is 8 px into that
        // swatch, and y is 8 px below the row's top at height/2 - 52.
        Gui.clickAt(gridX + 4 * 18 + 8, screen.height / 2 - 52 + 8, 0);
        ItemStack held = p.getOffhandItem();
        assertEquals(0xFED83D, CartPainterItem.getPrimary(held));
        assertEquals(0x222222, CartPainterItem.getSecondary(held), "the picker starts from the painter's colours");
        // The tertiary row's last swatch.
        Gui.clickAt(gridX + 15 * 18 + 8, screen.height / 2 + 32 + 8, 0);
        // The tertiary row lies 84 px below the primary one (height/2 + 32 against height/2 - 52);
        // index 15 puts x at gridX + 278.
        assertEquals(0x1D1D21, CartPainterItem.getTertiary(held));

        Gui.press(Gui.widget("gui.done"));
        assertNull(Gui.screen());
        Host.player(pos);
    }

    @Test
    void restraintSelectorScreenSetsTheHeldSelectorsTypeAndMovesItsMarker() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.RESTRAINT_SELECTOR.get()));
        Gui.use(InteractionHand.MAIN_HAND);
        assertInstanceOf(RestraintSelectorScreen.class, Gui.screen());

        AbstractWidget tBar = Gui.widget("coasterfins.restraint.t_bar");
        // Before the press the t_bar button carries no marker, so the later marker comes from the
        // click.
        assertFalse(tBar.getMessage().getString().startsWith("▶"));
        Gui.press(tBar);
        assertEquals(RestraintBarType.T_BAR, RestraintSelectorItem.getType(p.getMainHandItem()));
        // The button is looked up again by its key, so this checks whichever widget now shows the
        // t_bar key.
        assertTrue(Gui.widget("coasterfins.restraint.t_bar").getMessage().getString().startsWith("▶"));
        Gui.screen().onClose();
        Host.player(pos);
    }
}
