// Stand-in for net.minecraft.client.player.Input (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.player;

/** The local player's movement intent for this tick. */
public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;

    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {}
}
