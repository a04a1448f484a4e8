package dev.garbetra.coasterfins.logic;

import net.minecraft.util.Mth;

/**
 * Raise/lower state for a fin, blending up/down over a number of ticks at a
 * constant speed. The first tick snaps straight to the target.
 *
 * {@link #tick} advances one step per distinct game tick (idempotent within a tick),
 * so it is deterministic no matter how many times it is called.
 */
public final class FinRaise {

    /** Constant animation speed in progress-units per game tick (0f -> 1f over 12.5 ticks). */
    public static final float SPEED = 0.08f;

    private float prev;
    private float value;
    private boolean snapped;
    /**
     * This sentinel differs from any real game time, so the first call always runs.
     */
    private long gameTime = Long.MIN_VALUE;

    /** Advances one step toward the target, animating over ticks. */
    public void tick(boolean wantUp, long gameTime) {
        tick(wantUp, gameTime, true);
    }

    /**
     * Advances one step toward the target. When {@code animate} is false the fin
     * snaps fully up instantly.
     */
    public void tick(boolean wantUp, long gameTime, boolean animate) {
        // Repeat calls within the same game tick are ignored, which keeps the speed per tick
        // fixed.
        if (gameTime == this.gameTime) return;
        this.gameTime = gameTime;

        // This path ignores wantUp and always ends fully up. It marks the state snapped, so later
        // animated ticks blend from 1.
        if (!animate) {
            this.value = 1.0f;
            this.prev = 1.0f;
            this.snapped = true;
            return;
        }

        float target = wantUp ? 1.0f : 0.0f;
        // The first animated tick jumps to the target instead of blending from 0.
        if (!snapped) {
            value = target;
            prev = target;
            snapped = true;
            return;
        }
        // prev holds the last tick's value so progress() can lerp within the current tick. The
        // clamp stops on the target, e.g. 0.96 + 0.08 gives 1.0.
        prev = value;
        if (value < target) value = Math.min(target, value + SPEED);
        else if (value > target) value = Math.max(target, value - SPEED);
    }

    /** Interpolated raise progress: 0f fully down, 1f fully up. */
    public float progress(float partialTick) {
        return Mth.lerp(partialTick, prev, value);
    }

    public boolean isUp() {
        // A tolerance for float stepping.
        return value >= 0.999f;
    }
}
