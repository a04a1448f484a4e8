// Stand-in for net.minecraft.client.gui.screens.MenuScreens (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The screen factory registered for each menu type (RegisterMenuScreensEvent.register lands here). */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        SCREENS.put(type, factory);
    }

    @SuppressWarnings("unchecked")
    @Nullable public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    /** Stand-in: builds the registered screen for this client menu, makes it the player's open menu and shows it (null: none registered). */
    @Nullable public static <M extends AbstractContainerMenu> Screen open(MenuType<M> type, M menu, Inventory inv, Component title) {
        ScreenConstructor<M, ?> factory = getConstructor(type);
        if (factory == null) return null;
        Screen screen = factory.create(menu, inv, title);
        inv.player.containerMenu = menu;
        Minecraft.getInstance().setScreen(screen);
        return screen;
    }

    /** U is bounded by Screen only (the game adds MenuAccess&lt;T&gt;): javac 17 cannot infer the mod's implicit lambdas against the intersection. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
