/*
 * Places a fog machine, opens its screen with an empty-handed client click, and drives each
 * control through Gui at the point where it is drawn, checking the machine's block entity or block
 * state after every step. The order matters: colour first, while the colour sliders still exist;
 * facing twice, the second time with shift held; the effect three times, until FIRE removes the
 * colour sliders; then the amount slider, which must leave the effect as it is; and last the done
 * button, which closes the screen.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.FogMachineBlock;
import dev.garbetra.coasterfins.block.FogMachineBlockEntity;
import dev.garbetra.coasterfins.logic.FogEffect;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** An empty-handed click on a fog machine opens its screen; every control reaches the machine. */
class FogMachineScreenTest {

    /**
     * Facing lives in the block state, not the block entity, so it is read fresh from the server
     * level after each press.
     */
    private static Direction facing(BlockPos pos) {
        return Host.level().getBlockState(pos).getValue(FogMachineBlock.FACING);
    }

    @Test
    void fogMachineScreenSetsColourFacingEffectAndAmountOnTheMachine() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.FOG_MACHINE.get());
        // The screen opens only on an empty-handed click, so the hand is cleared after placing.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        FogMachineBlockEntity fog = (FogMachineBlockEntity) Host.level().getBlockEntity(pos);
        assertEquals(FogEffect.FOG, fog.getEffect());
        Direction start = facing(pos);

        Gui.useOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
        assertInstanceOf(FogMachineScreen.class, Gui.screen());
        Gui.slide(Gui.widget("menu.coasterfins.fog.red"), 1.0);
        // The red channel is bits 16 to 23 of the packed colour, so shifting by 16 and masking
        // with 0xFF gives 255 for a slider at full.
        assertEquals(0xFF, fog.getColor() >> 16 & 0xFF);

        Gui.press(Gui.widget("menu.coasterfins.fog.facing"));
        assertEquals(FogMachineBlock.nextFacing(start), facing(pos));
        // The static shift flag is reset straight after the press so it cannot reach later clicks.
        Screen.shiftDown = true;
        Gui.press(Gui.widget("menu.coasterfins.fog.facing"));
        Screen.shiftDown = false;
        assertEquals(FogMachineBlock.nextFacing(start).getOpposite(), facing(pos), "shift flips to the opposite face");

        // FOG -> SMOKE -> CAMPFIRE -> FIRE: fire takes no colour, so it gets its own and the colour sliders go.
        for (int i = 0; i < 3; i++) Gui.press(Gui.widget("menu.coasterfins.fog.effect"));
        assertEquals(FogEffect.FIRE, fog.getEffect());
        assertEquals(FogEffect.FIRE.defaultColor(), fog.getColor() & 0xFFFFFF);
        // Gui.widget throws AssertionError when no visible widget shows the key, which is how the
        // missing red slider is checked.
        assertThrows(AssertionError.class, () -> Gui.widget("menu.coasterfins.fog.red"));

        Gui.slide(Gui.widget("menu.coasterfins.fog.amount"), 1.0);
        assertEquals(20, fog.getAmount());
        assertEquals(FogEffect.FIRE, fog.getEffect(), "a slider sends the whole form");
        Gui.press(Gui.widget("gui.done"));
        assertNull(Gui.screen());
        Host.player(pos);
    }
}
