// Stand-in for net.minecraft.ChatFormatting (Minecraft): plain, written from the mod's calls.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only four of the game's formatting codes exist here.
     */
    GRAY('7', 0xAAAAAA), DARK_GRAY('8', 0x555555), ITALIC('o', null), RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) { this.code = code; this.color = color; }

    public Integer getColor() { return color; }
    public boolean isColor() { return color != null; }
    @Override public String toString() { return "\u00a7" + code; }
}
