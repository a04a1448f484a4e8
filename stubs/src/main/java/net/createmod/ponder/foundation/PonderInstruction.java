// Stand-in for net.createmod.ponder.foundation.PonderInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation;

import java.util.function.Consumer;

/** One step of a scene's timeline. A blocking instruction holds back the ones after it until it completes. */
public abstract class PonderInstruction {
    public boolean isBlocking() { return false; }
    /** Called when the scene (re)starts. */
    public void reset(PonderScene scene) {}
    public abstract boolean isComplete();
    public abstract void tick(PonderScene scene);

    /** A one-tick instruction running callback when it is reached (world changes); description names it. */
    public static PonderInstruction simple(String description, Consumer<PonderScene> callback) {
        return new PonderInstruction() {
            private boolean done;
            @Override public void reset(PonderScene scene) { done = false; }
            @Override public boolean isComplete() { return done; }
            @Override public void tick(PonderScene scene) { callback.accept(scene); done = true; }
            @Override public String toString() { return description; }
        };
    }
}
