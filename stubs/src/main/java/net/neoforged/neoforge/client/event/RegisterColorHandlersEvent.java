// Stand-in for net.neoforged.neoforge.client.event.RegisterColorHandlersEvent (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Registers tint handlers into the client's colour tables (Minecraft.getBlockColors / getItemColors). */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /** Stand-in: what got a handler through this event, in order. */
    public final List<ItemLike> registered = new ArrayList<>();

    public static class Block extends RegisterColorHandlersEvent {
        private final BlockColors blockColors;

        public Block(BlockColors blockColors) { this.blockColors = blockColors; }

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) { blockColors.register(color, blocks); registered.addAll(List.of(blocks)); }
    }

    public static class Item extends RegisterColorHandlersEvent {
        private final ItemColors itemColors;

        public Item(ItemColors itemColors) { this.itemColors = itemColors; }

        public void register(ItemColor color, ItemLike... items) { itemColors.register(color, items); registered.addAll(List.of(items)); }
    }
}
