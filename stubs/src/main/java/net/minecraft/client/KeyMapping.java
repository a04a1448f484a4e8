// Stand-in for net.minecraft.client.KeyMapping (Minecraft): plain, written from the mod's calls.
package net.minecraft.client;

/** A named binding: held or not. */
public class KeyMapping {
    private boolean isDown;

    public KeyMapping(String name, int defaultKey, String category) {
    }

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { isDown = down; }
}
