package dev.garbetra.coasterfins.client;

import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Create-style item tooltips for every mod item, using the standard Create palette, plus extra
 * Shift-tooltip lines on some Simulated Coasters items.
 */
public final class CFTooltips {

    /**
     * Static helpers only; never instantiated.
     */
    private CFTooltips() {
    }

    /**
     * Each call adds another event listener, so calling this twice would print every Shift line
     * twice.
     */
    public static void register() {
        // The key override for seats is set before the modifier is registered for the same item.
        for (DeferredHolder<Item, ? extends Item> holder : CFItems.ITEMS.getEntries()) {
            Item item = holder.get();
            // Only the id path is matched, so any namespace ending in _coaster_seat counts.
            String id = holder.getId().getPath();

            // Every seat item shares the coaster seat block's description.
            if (id.endsWith("_coaster_seat"))
                ItemDescription.useKey(item, "block.coasterfins.coaster_seat");

            TooltipModifier.REGISTRY.register(item, new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE));
        }

        // Extra Shift-tooltip lines for Simulated Coasters' items.
        NeoForge.EVENT_BUS.addListener(CFTooltips::onCsItemTooltip);
    }

    /**
     * Shift-tooltip lines for Simulated Coasters' track, cart and anchor point.
     */
    private static void onCsItemTooltip(ItemTooltipEvent event) {
        // Nothing is added unless Shift is held.
        if (!Screen.hasShiftDown())
            return;
        Item item = event.getItemStack().getItem();

        // Track and anchor point — the chain-lift note.
        if (item == SimulatedCoasters.COASTER_TRACK.get() || item == SimulatedCoasters.COASTER_ANCHORPOINT.get()) {
            // A blank line separates the note from the tooltip above it.
            event.getToolTip().add(Component.empty());
            event.getToolTip().add(
                Component.translatable("tooltip.coasterfins.chain_lift.loose")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }

        // Track and cart — the splash note.
        if (item == SimulatedCoasters.COASTER_TRACK.get() || item == SimulatedCoasters.COASTER_CART.get()) {
            // The track takes both notes. Its blank line was already added above, so only the cart
            // adds one here, which keeps the track from getting two blanks in a row.
            if (item == SimulatedCoasters.COASTER_CART.get())
                event.getToolTip().add(Component.empty());
            event.getToolTip().add(
                Component.translatable("tooltip.coasterfins.cart.splash")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }
}
