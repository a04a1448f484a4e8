/*
 * Places a sensor, opens its settings with an empty-handed client click, and presses each toggle,
 * checking the flag on the sensor's block entity. One toggle is pressed a second time to show it
 * flips back. Afterwards an item held in the off hand is enough to stop the screen from opening.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;
import dev.garbetra.coasterfins.registry.CFItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** An empty-handed right click on a sensor opens its settings; each toggle sets that flag on the sensor. */
class SensorSettingsScreenTest {

    @Test
    void emptyHandOnASensorOpensItsSettingsAndTheTogglesReachTheSensor() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.COASTER_SENSOR.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        CoasterSensorBlockEntity sensor = (CoasterSensorBlockEntity) Host.level().getBlockEntity(pos);
        // The starting flags are recorded, so the checks compare against whatever the sensor
        // begins with, not fixed defaults.
        boolean sound = sensor.isSoundEnabled(), weight = sensor.isWeightMode(), plates = sensor.arePlatesEnabled();

        Gui.useOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
        assertInstanceOf(SensorSettingsScreen.class, Gui.screen());
        Gui.press(Gui.widget("menu.coasterfins.sensor.sound"));
        Gui.press(Gui.widget("menu.coasterfins.sensor.weight"));
        Gui.press(Gui.widget("menu.coasterfins.sensor.plates"));
        // Each of the three toggles was pressed once, so each flag must be the inverse of its
        // starting value.
        assertEquals(List.of(!sound, !weight, !plates),
                List.of(sensor.isSoundEnabled(), sensor.isWeightMode(), sensor.arePlatesEnabled()));
        Gui.press(Gui.widget("menu.coasterfins.sensor.weight"));
        assertEquals(weight, sensor.isWeightMode(), "a second press sends the flag back");
        Gui.press(Gui.widget("gui.done"));
        assertNull(Gui.screen());

        // Holding anything, the click is the block's own: no settings screen.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CFItems.CART_PAINTER.get()));
        Gui.useOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
        assertNull(Gui.screen());
        Host.player(pos);
    }
}
