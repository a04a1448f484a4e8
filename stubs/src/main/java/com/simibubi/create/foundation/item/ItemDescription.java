// Stand-in for com.simibubi.create.foundation.item.ItemDescription (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.createmod.catnip.lang.FontHelper.Palette;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * Create's tooltip text from lang keys under the item's key (or the key set with useKey): "K.tooltip.summary",
 * "K.tooltip.conditionN"/"K.tooltip.behaviourN" and "K.tooltip.controlN"/"K.tooltip.actionN". Without Shift only the
 * "hold Shift" hint shows; with Shift the summary and behaviours; with Ctrl the controls.
 */
public record ItemDescription(List<Component> lines, List<Component> linesOnShift, List<Component> linesOnCtrl) {
    private static final Map<Item, String> CUSTOM_KEYS = new IdentityHashMap<>();

    public static void useKey(ItemLike item, String key) { CUSTOM_KEYS.put(item.asItem(), key); }

    @Nullable public static ItemDescription create(Item item, Palette palette) {
        String key = CUSTOM_KEYS.getOrDefault(item, item.getDescriptionId());
        String summary = lang(key + ".tooltip.summary");
        if (summary == null) return null;
        List<Component> onShift = new ArrayList<>(), onCtrl = new ArrayList<>(), plain = new ArrayList<>();
        boolean hasControls = lang(key + ".tooltip.control1") != null;
        plain.add(Component.translatable("create.tooltip.holdForDescription", Component.translatable("create.tooltip.keyShift")).withStyle(ChatFormatting.DARK_GRAY));
        if (hasControls) plain.add(Component.translatable("create.tooltip.holdForControls", Component.translatable("create.tooltip.keyCtrl")).withStyle(ChatFormatting.DARK_GRAY));
        onShift.add(plain.get(0));
        cut(summary, palette, onShift);
        for (int i = 1; lang(key + ".tooltip.condition" + i) != null; i++) {
            onShift.add(Component.empty());
            onShift.add(Component.literal(lang(key + ".tooltip.condition" + i)).withStyle(ChatFormatting.GRAY));
            String behaviour = lang(key + ".tooltip.behaviour" + i);
            if (behaviour != null) cut(" " + behaviour, palette, onShift);
        }
        if (hasControls) onCtrl.add(plain.get(plain.size() - 1));
        for (int i = 1; lang(key + ".tooltip.control" + i) != null; i++) {
            onCtrl.add(Component.literal(lang(key + ".tooltip.control" + i)).withStyle(ChatFormatting.GRAY));
            String action = lang(key + ".tooltip.action" + i);
            if (action != null) cut(" " + action, palette, onCtrl);
        }
        return new ItemDescription(plain, onShift, onCtrl);
    }

    /** Wraps the text to tooltip width; words between underscores get the highlight style. */
    private static void cut(String text, Palette palette, List<Component> out) {
        boolean highlight = false;
        for (String line : new Font().wordWrap(text, 200)) {
            var c = Component.empty();
            String[] parts = line.split("_", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) highlight = !highlight;
                if (!parts[i].isEmpty()) c.append(Component.literal(parts[i]).setStyle(highlight ? palette.highlight() : palette.primary()));
            }
            out.add(c);
        }
    }

    @Nullable private static String lang(String key) {
        Function<String, String> l = TranslatableContents.language;
        return l == null ? null : l.apply(key);
    }

    public List<Component> getCurrentLines() {
        if (Screen.hasShiftDown()) return linesOnShift;
        if (Screen.hasControlDown() && !linesOnCtrl.isEmpty()) return linesOnCtrl;
        return lines;
    }

    /** The tooltip modifier: inserts the current lines after the item name. */
    public static class Modifier implements TooltipModifier {
        protected final Item item;
        protected final Palette palette;

        public Modifier(Item item, Palette palette) { this.item = item; this.palette = palette; }

        @Override public void modify(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent context) {
            // Rebuilds the description from the lang keys on every tooltip event, while Create's
            // modifier keeps the built description and rebuilds it only when the game language
            // changes.
            ItemDescription description = create(item, palette);
            if (description == null) return;
            List<Component> tooltip = context.getToolTip();
            tooltip.addAll(Math.min(1, tooltip.size()), description.getCurrentLines());
        }
    }
}
