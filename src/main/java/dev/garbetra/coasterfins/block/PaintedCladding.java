/*
 * Contract for blocks carrying three colours, one per tint index.
 */
package dev.garbetra.coasterfins.block;

public interface PaintedCladding {

    int getPrimaryColor();

    int getSecondaryColor();

    int getTertiaryColor();

    void setColors(final int primary, final int secondary, final int tertiary);

    /**
     * Tint 2 gives tertiary and 1 gives secondary; 0 and any other index give primary.
     */
    default int colorForTint(final int tintIndex) {
        if (tintIndex == 2) {
            return this.getTertiaryColor();
        }
        if (tintIndex == 1) {
            return this.getSecondaryColor();
        }
        return this.getPrimaryColor();
    }
}
