/*
 * On the main coasterfins creative tab, replaces the menu's item grid with the sectioned layout
 * from CFTabSections, then redraws a header band over each visible section's first row. selectTab
 * fills the grid and restores the scroll position. render works out which row sits at the top from
 * the shadowed scroll fraction and places bands using CFTabSections.SECTION_ROWS. Those row
 * indices have to match the rows that build lays out, or the bands land on the wrong rows.
 */
package dev.garbetra.coasterfins.mixin;

import dev.garbetra.coasterfins.registry.CFCreativeTabs;
import dev.garbetra.coasterfins.registry.CFTabSections;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * On the main coasterfins tab, lays the item grid out in sections with blank rows (the tab itself
 * holds only its items, as each must count 1) and draws a header band over each section's first row.
 */
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin {

    @Shadow private static CreativeModeTab selectedTab;
    @Shadow private float scrollOffs;

    /**
     * The number of grid rows shown at once. It is used both for the scroll range and to cull
     * bands that are off-screen.
     */
    private static final int VISIBLE_ROWS = 5;

    /**
     * Accent colours alternate by section index: even sections get the first and odd sections the
     * second.
     */
    private static final int[] SECTION_ACCENTS = {0xFF4A90D9, 0xFFD9A24A};

    /**
     * Runs at TAIL, so it overwrites the grid that the original selectTab just filled.
     */
    @Inject(method = "selectTab", at = @At("TAIL"))
    private void coasterfins$sectionLayout(final CreativeModeTab tab, final CallbackInfo ci) {
        if (tab != CFCreativeTabs.MAIN.get()) {
            return;
        }
        // Casting through Object reaches the screen's own methods from the mixin instance.
        final List<ItemStack> items = ((CreativeModeInventoryScreen) (Object) this).getMenu().items;
        items.clear();
        // The grid is rebuilt from CFTabSections. The second callback passed to build discards
        // what it is given.
        CFTabSections.build(items::add, stack -> { });
        ((CreativeModeInventoryScreen) (Object) this).getMenu().scrollTo(scrollOffs);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void coasterfins$sectionLabels(final GuiGraphics graphics, final int mouseX, final int mouseY,
                                           final float partialTick, final CallbackInfo ci) {
        if (selectedTab != CFCreativeTabs.MAIN.get()) {
            return;
        }
        final int leftPos = ((AbstractContainerScreenAccessor) (Object) this).coasterfins$leftPos();
        final int topPos = ((AbstractContainerScreenAccessor) (Object) this).coasterfins$topPos();
        final Font font = Minecraft.getInstance().font;

        // Work out which item row is at the top of the scrolled grid.
        final int total = ((CreativeModeInventoryScreen) (Object) this).getMenu().items.size();
        // Rounds up to whole rows of 9: 23 items give (23 + 8) / 9 = 3 rows.
        final int totalRows = (total + 8) / 9;
        // With 8 rows and 5 visible, the grid can scroll 3 rows. Fewer rows than visible give 0,
        // not a negative value.
        final int maxScrollRows = Math.max(0, totalRows - VISIBLE_ROWS);
        // Rounds the scroll fraction to the nearest row: a fraction of 0.5 with 3 scrollable rows
        // gives (int) 2.0 = 2.
        final int startRow = (int) (scrollOffs * maxScrollRows + 0.5);

        final int x1 = leftPos + 8;
        // The band spans 9 slot columns of 18 pixels each, 162 pixels from the grid's left edge.
        final int x2 = x1 + 9 * 18;

        for (int s = 0; s < CFTabSections.SECTIONS.size(); s++) {
            // The section's row relative to the top visible row. Sections above the window or at
            // row 5 or below are not drawn.
            final int vr = CFTabSections.SECTION_ROWS[s] - startRow;
            if (vr < 0 || vr >= VISIBLE_ROWS) {
                continue;
            }

            final Component label = Component.translatable(
                    "itemGroup.coasterfins.section." + CFTabSections.SECTIONS.get(s).langKey());
            final int accent = SECTION_ACCENTS[s % SECTION_ACCENTS.length];
            // The grid starts 17 pixels below topPos, and each row is 18 pixels tall.
            final int gy1 = topPos + 17 + vr * 18;
            final int gy2 = gy1 + 18;

            graphics.fillGradient(x1, gy1, x2, gy2, 0xE01A1A1A, 0xE00C0C0C);
            graphics.fill(x1, gy1, x1 + 3, gy2, accent);
            // Masking with 0x66FFFFFF keeps the accent's colour but sets its alpha to 0x66 for the
            // bottom line.
            graphics.fill(x1, gy2 - 1, x2, gy2, 0x66FFFFFF & accent);
            // The label is inset past the 3-pixel stripe and drawn with a shadow.
            graphics.drawString(font, label, x1 + 8, gy1 + 5, 0xFFF3E4C0, true);

        }
    }
}
