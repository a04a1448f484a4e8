// Stand-in for com.simibubi.create.AllItems (Create): plain, written from the mod's calls.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AllItems {
    public static final Entry<WrenchItem> WRENCH = new Entry<>("wrench", () -> new WrenchItem(new Item.Properties()));

    /** A Create item, made and added to BuiltInRegistries.ITEM (create:name) on first use. */
    public static final class Entry<T extends Item> extends AllBlocks.Entry<T> {
        Entry(String name, Supplier<T> factory) {
            super(BuiltInRegistries.ITEM, Create.ID, name, factory);
        }

        public boolean isIn(ItemStack stack) { return stack != null && !stack.isEmpty() && stack.getItem() == get(); }

        public ItemStack asStack() { return new ItemStack(get()); }
    }
}
