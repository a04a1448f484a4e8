// Stand-in for net.minecraft.world.level.ItemLike (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
