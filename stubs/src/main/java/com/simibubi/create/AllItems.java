// Stand-in for com.simibubi.create.AllItems (Create): plain, written from the mod's calls.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AllItems {
    public static final Entry<WrenchItem> WRENCH = new Entry<>("wrench", () -> new WrenchItem(new Item.Properties()));

    /** A Create item, made and added to BuiltInRegistries.ITEM (create:name) on first use. */
    public static final class Entry<T extends Item> implements Supplier<T> {
        private final String name;
        private final Supplier<T> factory;
        private T item;

        Entry(String name, Supplier<T> factory) {
            this.name = name;
            this.factory = factory;
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized T get() {
            if (item == null) {
                item = factory.get();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(Create.ID, name);
                Object registry = BuiltInRegistries.ITEM;
                if (registry instanceof MappedRegistry<?> reg && !reg.containsKey(id)) ((MappedRegistry<Item>) reg).register(id, item);
            }
            return item;
        }

        public boolean isIn(ItemStack stack) { return stack != null && !stack.isEmpty() && stack.getItem() == get(); }

        public ItemStack asStack() { return new ItemStack(get()); }
    }
}
