// Stand-in for net.createmod.ponder.api.element.PonderElement (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.element;

import net.createmod.ponder.foundation.PonderScene;

/** Something shown in a scene; the scene ticks the elements it holds. */
public interface PonderElement {
    default void tick(PonderScene scene) {}
    default void reset(PonderScene scene) {}
    boolean isVisible();
    void setVisible(boolean visible);
}
