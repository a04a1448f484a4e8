// Stand-in for net.minecraft.stats.Stats (Minecraft): plain, written from the mod's calls.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft:used");
}
