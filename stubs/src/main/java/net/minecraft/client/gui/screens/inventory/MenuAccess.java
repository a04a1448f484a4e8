// Stand-in for net.minecraft.client.gui.screens.inventory.MenuAccess (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
