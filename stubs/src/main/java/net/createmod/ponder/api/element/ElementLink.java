// Stand-in for net.createmod.ponder.api.element.ElementLink (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.element;

import java.util.UUID;

/** A handle, made while the scene is built, to an element that instructions reach later (PonderScene.runWith). */
public final class ElementLink<T extends PonderElement> {
    private final Class<T> type;
    private final UUID id = UUID.randomUUID();

    public ElementLink(Class<T> type) { this.type = type; }

    public UUID getId() { return id; }
    public T cast(PonderElement element) { return type.cast(element); }
}
