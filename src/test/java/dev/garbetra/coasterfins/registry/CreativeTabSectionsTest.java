package dev.garbetra.coasterfins.registry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The main tab is laid out in sections (CFTabSections.build) and the creative screen mixin heads each one. */
class CreativeTabSectionsTest {

    /** The game's GUI drawing, keeping the labels drawn and their y. */
    static final class Labels extends GuiGraphics {
        final List<String> keys = new ArrayList<>();
        final List<Integer> ys = new ArrayList<>();

        Labels() { super(427, 240); }

        @Override public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
            String key = text.getContents() instanceof TranslatableContents t ? t.getKey() : "";
            if (key.startsWith("itemGroup.coasterfins.section.")) {
                keys.add(key.substring(30));
                ys.add(y);
            }
            return super.drawString(font, text, x, y, color, shadow);
        }
    }

    @Test
    void eachSectionStartsOnItsRowAndTheScreenHeadsTheVisibleOnes() {
        StandInLauncher.boot();
        Minecraft mc = Minecraft.getInstance();
        CreativeModeTab tab = CFCreativeTabs.MAIN.get();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, mc.level.registryAccess()));
        // The tab holds only its 40 items (the host refuses a stack whose count is not 1).
        assertEquals(40, tab.getDisplayItems().size());
        assertEquals(40, tab.getSearchTabDisplayItems().size());

        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(mc.player);
        mc.setScreen(screen);
        screen.selectTab(tab);
        List<ItemStack> items = screen.getMenu().items;
        // The grid: a blank row on top; each section's first item opens the row SECTION_ROWS names (after that blank row).
        for (int s = 0; s < CFTabSections.SECTIONS.size(); s++) {
            ItemStack first = new ItemStack(CFTabSections.SECTIONS.get(s).items().get(0).get());
            int index = 9 * (1 + CFTabSections.SECTION_ROWS[s]);
            assertTrue(ItemStack.isSameItem(first, items.get(index)), "section " + s + " at slot " + index);
            assertTrue(items.get(index - 1).isEmpty() && (s == 0 || items.get(index - 9).isEmpty()), "blank row before " + s);
        }
        // The grid's 45 slots show that layout from its top row.
        for (int i = 0; i < 45; i++) assertSame(items.get(i), screen.getMenu().slots.get(i).getItem(), "slot " + i);
        Labels top = new Labels();
        screen.render(top, 0, 0, 1f);
        int topPos = (240 - 136) / 2;
        // 5 visible rows from row 0: blocks (row 0), support (row 2) and cladding (row 4).
        assertEquals(List.of("blocks", "support", "cladding"), top.keys);
        assertEquals(List.of(topPos + 22, topPos + 22 + 36, topPos + 22 + 72), top.ys);

        screen.mouseScrolled(0, 0, 0, -100);
        Labels bottom = new Labels();
        screen.render(bottom, 0, 0, 1f);
        assertEquals(List.of("water", "seats"), bottom.keys);
        mc.setScreen(null);
    }
}
