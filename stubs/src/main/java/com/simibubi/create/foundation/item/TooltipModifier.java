// Stand-in for com.simibubi.create.foundation.item.TooltipModifier (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.item;

import java.util.IdentityHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Changes an item's tooltip; the registered modifier of a stack's item runs on every ItemTooltipEvent. */
public interface TooltipModifier {
    Registry REGISTRY = new Registry();

    void modify(ItemTooltipEvent context);

    /** Stand-in for Create's SimpleRegistry&lt;Item, TooltipModifier&gt;; the first registration hooks ItemTooltipEvent on the game bus. */
    final class Registry {
        private final Map<Item, TooltipModifier> byItem = new IdentityHashMap<>();
        private boolean hooked;

        public synchronized void register(Item item, TooltipModifier modifier) {
            byItem.put(item, modifier);
            if (!hooked) {
                hooked = true;
                NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, e -> {
                    TooltipModifier m = get(e.getItemStack().getItem());
                    if (m != null) m.modify(e);
                });
            }
        }
        @Nullable public synchronized TooltipModifier get(Item item) { return byItem.get(item); }
    }
}
