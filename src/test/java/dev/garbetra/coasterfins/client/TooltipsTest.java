/*
 * Checks the tooltip lines the mod adds. It posts an ItemTooltipEvent on the NeoForge event bus
 * with a one-entry list, then reads back what the handlers appended. lines builds and returns that
 * list. tooltip drops the leading name and turns each remaining line into its translation key, or
 * into its plain text when the line is not translatable. Both tests set the static
 * Screen.shiftDown flag and clear it in finally, so later tests see Shift released.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

/** With Shift held, the mod's items describe themselves and the coaster add-on's track, anchor and cart tooltips tell what this mod adds to them. */
class TooltipsTest {

    /**
     * The first entry stands for the item name, so handlers append after it. The event takes the
     * client player, so the client must already be booted.
     */
    private static List<Component> lines(ItemLike item) {
        List<Component> lines = new ArrayList<>(List.of(Component.literal("name")));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(item), Minecraft.getInstance().player, lines, TooltipFlag.NORMAL));
        return lines;
    }

    private static List<String> tooltip(ItemLike item) {
        // Reading keys rather than rendered text lets the assertions ignore which language is
        // loaded. A literal empty line comes out as "".
        return lines(item).stream().skip(1).map(c -> c.getContents() instanceof TranslatableContents t ? t.getKey() : c.getString()).toList();
    }

    /** Create's description: with Shift, the hint and then the summary read from the language the client start loaded. */
    @Test
    void withShiftEveryItemOfTheModShowsItsSummary() {
        StandInLauncher.boot();
        Screen.shiftDown = true;
        try {
            for (var holder : CFItems.ITEMS.getEntries()) {
                // Every item whose id path ends in _coaster_seat shares the single key
                // block.coasterfins.coaster_seat. Any other item uses its own description id.
                String key = holder.getId().getPath().endsWith("_coaster_seat") ? "block.coasterfins.coaster_seat"
                        : holder.get().getDescriptionId();
                String summary = Component.translatable(key + ".tooltip.summary").getString();
                // A translatable component with no translation resolves to its own key, so
                // equality here means the summary is missing.
                assertNotEquals(key + ".tooltip.summary", summary, "no summary for " + key);
                List<Component> lines = lines(holder.get());
                // skip(2) drops the name and the hint line. Joining the rest and removing spaces
                // on both sides accepts the summary split over any number of lines at its spaces.
                assertEquals(summary.replace(" ", ""), lines.stream().skip(2).map(Component::getString)
                        .collect(Collectors.joining()).replace(" ", ""), holder.getId().toString());
            }
        } finally {
            Screen.shiftDown = false;
        }
    }

    @Test
    void shiftTooltipsOfTrackAnchorAndCartNameTheLooseChainAndTheSplash() {
        StandInLauncher.boot();
        // Without Shift the track gets nothing past its name line.
        assertEquals(List.of(), tooltip(SimulatedCoasters.COASTER_TRACK.get()), "nothing without Shift");
        Screen.shiftDown = true;
        try {
            // The leading "" is an empty spacer line. The track carries both notes, the anchor
            // only the loose-chain note and the cart only the splash note.
            assertEquals(List.of("", "tooltip.coasterfins.chain_lift.loose", "tooltip.coasterfins.cart.splash"),
                    tooltip(SimulatedCoasters.COASTER_TRACK.get()));
            assertEquals(List.of("", "tooltip.coasterfins.chain_lift.loose"), tooltip(SimulatedCoasters.COASTER_ANCHORPOINT.get()));
            assertEquals(List.of("", "tooltip.coasterfins.cart.splash"), tooltip(SimulatedCoasters.COASTER_CART.get()));
        } finally {
            Screen.shiftDown = false;
        }
    }
}
