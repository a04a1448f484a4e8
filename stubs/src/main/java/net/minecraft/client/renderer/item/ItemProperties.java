// Stand-in for net.minecraft.client.renderer.item.ItemProperties (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Per-item model properties (the values item model overrides select on); no model reads them here. */
public class ItemProperties {
    public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) { return property; }
}
