// Stand-in for net.minecraft.client.DeltaTracker (Minecraft): plain, written from the mod's calls.
package net.minecraft.client;

/** The fraction of a tick elapsed at this frame. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The client's frame timer; the stand-in host sets the partial tick of each frame. */
    class Timer implements DeltaTracker {
        private float partialTick, pausedPartialTick;
        private boolean paused;

        /** Stand-in: the partial tick of the frame being drawn. */
        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
            if (!paused) pausedPartialTick = partialTick;
        }

        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return paused ? pausedPartialTick : partialTick; }
    }
}
