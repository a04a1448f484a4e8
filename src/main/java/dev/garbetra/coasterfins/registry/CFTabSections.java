package dev.garbetra.coasterfins.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class CFTabSections {
    private CFTabSections() {
    }

    public record Section(String langKey, List<Supplier<? extends ItemLike>> items) {
    }

    /**
     * Sections in display order. The "Seats" section lists the RestraintSelector
     * followed by one seat per color.
     */
    public static final List<Section> SECTIONS = List.of(
            new Section("blocks", List.of(
                    CFItems.LAUNCH_CREATOR,
                    CFItems.COASTER_SENSOR,
                    CFItems.STATION,
                    CFItems.FOG_MACHINE,
                    CFItems.DRINK_DISPENSER,
                    CFItems.DRINK_CUP,
                    CFItems.LINKED_SWIVEL_BEARING,
                    CFItems.TRACK_SMOOTHER,
                    CFItems.TRACK_OVERRIDE)),
            new Section("support", List.of(
                    CFItems.SUPPORT_RIVET,
                    CFItems.SUPPORT_BLOCK,
                    CFItems.CART_SUPPORT_TOOL)),
            new Section("cladding", List.of(
                    CFItems.TOUTATIS_CART,
                    CFItems.TOUTATIS_FRONT,
                    CFItems.BM_INVERTED_CART,
                    CFItems.CART_PAINTER)),
            new Section("water", List.of(
                    CFItems.CURRENT_MARKER,
                    CFItems.CURRENT_PATH,
                    CFItems.CURRENT_HEADING,
                    CFItems.CURRENT_TILT,
                    CFItems.CURRENT_BUOYANCY,
                    CFItems.LIFT_MARKER,
                    CFItems.LIFT_PATH)),
            new Section("seats", seatSuppliers()));

    private static List<Supplier<? extends ItemLike>> seatSuppliers() {
        List<Supplier<? extends ItemLike>> list = new ArrayList<>();
        list.add(CFItems.RESTRAINT_SELECTOR);
        for (DyeColor color : DyeColor.values()) {
            // Seats follow DyeColor.values() order. Every color needs an entry in COASTER_SEATS,
            // or build fails on a null supplier.
            list.add(CFItems.COASTER_SEATS.get(color));
        }
        return list;
    }

    /**
     * Filled only by build(). All zeros until build has run, and rewritten on each call.
     */
    public static final int[] SECTION_ROWS = new int[SECTIONS.size()];

    /**
     * Fills the two consumers with the creative-menu layout: one empty row up
     * top, then each section's items flowing left-to-right (9 per row). Every
     * section except the last is followed by empty slots that finish its
     * partial row plus one blank row. display receives the full layout
     * including empty slots; search receives only the section items.
     */
    public static void build(
            Consumer<ItemStack> display,
            Consumer<ItemStack> search) {
        // Leading blank row. It is not counted in row, so SECTION_ROWS values start from the first
        // row after it.
        for (int i = 0; i < 9; i++) display.accept(ItemStack.EMPTY);
        int row = 0;
        for (int s = 0; s < SECTIONS.size(); s++) {
            var items = SECTIONS.get(s).items();
            for (Supplier<? extends ItemLike> item : items) {
                ItemStack stack = new ItemStack(item.get().asItem());
                display.accept(stack);
                search.accept(stack);
            }
            // Records the row this section starts on, then advances by its own rows plus one
            // blank. For 9 items that is 1 row, so the next section starts 2 rows later.
            SECTION_ROWS[s] = row;
            int rows = (int) Math.ceil(items.size() / 9.0);
            row += rows + 1;
            if (s == SECTIONS.size() - 1) break;
            // Finishes the partial row and adds a blank one: 3 items give 6 + 9 = 15 empties, 9
            // items give exactly 9. This keeps the display in step with row += rows + 1.
            int pad = 9 - (items.size() % 9);
            if (pad < 9) pad += 9;
            for (int i = 0; i < pad; i++) display.accept(ItemStack.EMPTY);
        }
    }

    public static void forEachItem(Consumer<Item> out) {
        for (Section section : SECTIONS) {
            for (Supplier<? extends ItemLike> item : section.items()) {
                out.accept(item.get().asItem());
            }
        }
    }
}
