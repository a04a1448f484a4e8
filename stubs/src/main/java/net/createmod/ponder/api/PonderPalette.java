// Stand-in for net.createmod.ponder.api.PonderPalette (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api;

/** The colours of Ponder's outlines, lines and text boxes (ARGB). */
public enum PonderPalette {
    WHITE(0xFFEEEEEE), RED(0xFFFF5D6C), GREEN(0xFF8CBA51), BLUE(0xFF5F6CAF);

    private final int color;

    PonderPalette(int color) { this.color = color; }

    public int getColor() { return color; }
}
