/*
 * On a client-side main-hand right-click of a block with both hands empty, this checks whether the
 * block entity is a CoasterSensorBlockEntity. If it is, it cancels the event and opens
 * SensorSettingsScreen with the sensor's current sound, weight and plate flags.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Opens the sensor settings screen when an empty hand right-clicks a Coaster Sensor. */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class SensorSettingsClient {

    private SensorSettingsClient() {}

    @SubscribeEvent
    static void onRightClick(final PlayerInteractEvent.RightClickBlock event) {
        // The event can fire once per hand, so only the main-hand pass may open the screen.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        final LocalPlayer player = Minecraft.getInstance().player;
        final Level level = event.getLevel();
        // The player is null until a world is joined, and the same event also fires on the server
        // side.
        if (player == null || !level.isClientSide) {
            return;
        }
        if (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()) {
            return;
        }
        if (level.getBlockEntity(event.getPos()) instanceof CoasterSensorBlockEntity sensor) {
            // Cancelling keeps the normal block interaction from also running for this click.
            event.setCanceled(true);
            Minecraft.getInstance().setScreen(new SensorSettingsScreen(
                    event.getPos(), sensor.isSoundEnabled(),
                    sensor.isWeightMode(), sensor.arePlatesEnabled()));
        }
    }
}
