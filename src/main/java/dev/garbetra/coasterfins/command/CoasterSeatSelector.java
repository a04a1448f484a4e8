/*
 * Adds a "sittingcoaster" option to entity selectors that keeps or drops entities according to
 * whether their vehicle is a Create seat carrying the SEAT_POS attachment. The
 * command-registration event triggers registration, and a static flag makes every call after the
 * first do nothing.
 */
package dev.garbetra.coasterfins.command;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import dev.garbetra.coasterfins.registry.CFAttachments;

import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.options.EntitySelectorOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class CoasterSeatSelector {

    private static final String OPTION = "sittingcoaster";
    /**
     * Set after the first successful registration, so a later command-registration event does not
     * register the option a second time.
     */
    private static boolean registered = false;

    private CoasterSeatSelector() {
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register();
    }

    private static void register() {
        if (registered) return;
        EntitySelectorOptions.register(
            OPTION,
            parser -> {
                parser.setSuggestions((builder, consumer) -> SharedSuggestionProvider.suggest(new String[]{"true", "false"}, builder));
                // readBoolean accepts only true or false, so any other text fails selector parsing
                // with a syntax error.
                boolean wantSitting = parser.getReader().readBoolean();
                // Compares with equality, so "sittingcoaster=false" also matches entities that
                // ride nothing at all.
                parser.addPredicate(entity -> isSittingInCoasterSeat(entity) == wantSitting);
            },
            parser -> true,
            Component.translatable("argument.entity.options.sittingcoaster.description")
        );
        registered = true;
    }

    public static boolean isSittingInCoasterSeat(Entity entity) {
        Entity vehicle = entity.getVehicle();
        if (vehicle instanceof SeatEntity seat) {
            // A plain Create seat has no SEAT_POS value, so only seats given that attachment count
            // as coaster seats.
            return seat.getData(CFAttachments.SEAT_POS.get()).isPresent();
        }
        return false;
    }
}
