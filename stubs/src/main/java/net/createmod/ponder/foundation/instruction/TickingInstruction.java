// Stand-in for net.createmod.ponder.foundation.instruction.TickingInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderInstruction;
import net.createmod.ponder.foundation.PonderScene;

/** Runs for a number of ticks (firstTick on the first); blocking = the scene waits for it (idle is one). */
public class TickingInstruction extends PonderInstruction {
    private final boolean blocking;
    protected int totalTicks;
    protected int remainingTicks;

    public TickingInstruction(boolean blocking, int ticks) {
        this.blocking = blocking;
        this.totalTicks = this.remainingTicks = Math.max(0, ticks);
    }

    @Override public boolean isBlocking() { return blocking; }
    @Override public void reset(PonderScene scene) { remainingTicks = totalTicks; }
    protected void firstTick(PonderScene scene) {}

    @Override public void tick(PonderScene scene) {
        if (remainingTicks == totalTicks) firstTick(scene);
        if (remainingTicks > 0) remainingTicks--;
    }

    @Override public boolean isComplete() { return remainingTicks <= 0; }
    /** 0 at the start, 1 when done. */
    protected float progress() { return totalTicks == 0 ? 1 : 1 - remainingTicks / (float) totalTicks; }
    @Override public String toString() { return getClass().getSimpleName() + (blocking ? "[idle " : "[") + totalTicks + "]"; }
}
