// Stand-in for net.minecraft.world.item.CreativeModeTab (Minecraft + NeoForge builder()): plain, written from the mod's calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();
    private List<ItemStack> displayItemsSearchTab = List.of();

    CreativeModeTab(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; }

    public static Builder builder() { return new Builder(); }

    /** Runs the tab's generator; the tab list keeps every accepted stack in order. Like NeoForge, refuses a count other than 1. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> tab = new ArrayList<>(), search = new ArrayList<>();
        // No BuildCreativeModeTabContentsEvent is posted here, so only this generator fills the
        // tab, unlike NeoForge, where event listeners can add entries.
        displayItemsGenerator.accept(parameters, (stack, visibility) -> {
            if (stack.getCount() != 1) throw new IllegalArgumentException("The stack count must be 1");
            // A repeated stack is simply added again here, whereas Minecraft's tab throws
            // IllegalStateException for a duplicate outside SEARCH_TAB_ONLY.
            if (visibility != TabVisibility.SEARCH_TAB_ONLY) tab.add(stack);
            if (visibility != TabVisibility.PARENT_TAB_ONLY
                    && search.stream().noneMatch(s -> ItemStack.isSameItemSameComponents(s, stack))) search.add(stack);
        });
        displayItems = Collections.unmodifiableList(tab);
        displayItemsSearchTab = Collections.unmodifiableList(search);
    }
    public List<ItemStack> getDisplayItems() { return displayItems; }
    public List<ItemStack> getSearchTabDisplayItems() { return displayItemsSearchTab; }

    public static class Builder {
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};

        /** Title and icon are only drawn, so they are not kept. */
        public Builder title(Component title) { return this; }
        public Builder icon(Supplier<ItemStack> icon) { return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { displayItemsGenerator = generator; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(displayItemsGenerator); }
    }

    /** Stand-in: the real record also carries the enabled feature flags. */
    public record ItemDisplayParameters(boolean hasPermissions, @Nullable HolderLookup.Provider holders) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters parameters, Output output); }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
    }
}
