/*
 * Registers the station and seat-link menu types through IMenuTypeExtension.create. Its factory
 * also receives a RegistryFriendlyByteBuf of extra data, so each menu constructor must accept a
 * window id, an Inventory and that buffer. register(modBus) attaches the register to the mod bus.
 */
package dev.garbetra.coasterfins.registry;

import dev.garbetra.coasterfins.menu.SeatLinkMenu;
import dev.garbetra.coasterfins.menu.StationMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CFMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "coasterfins");

    public static final DeferredHolder<MenuType<?>, MenuType<StationMenu>> STATION =
            MENUS.register("station", () -> IMenuTypeExtension.create(StationMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SeatLinkMenu>> SEAT_LINK =
            MENUS.register("seat_link", () -> IMenuTypeExtension.create(SeatLinkMenu::new));

    private CFMenus() {
    }

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
