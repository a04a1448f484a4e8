// Stand-in for net.createmod.catnip.lang.FontHelper (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.lang;

import net.minecraft.network.chat.Style;

public final class FontHelper {
    private FontHelper() {}

    /** The two tooltip styles: plain text and highlighted (_underscored_) text. */
    public record Palette(Style primary, Style highlight) {
        public static final Palette STANDARD_CREATE = new Palette(Style.EMPTY.withColor(0xC9974C), Style.EMPTY.withColor(0xF1DD79));
    }
}
