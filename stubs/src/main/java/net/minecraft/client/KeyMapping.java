// Stand-in for net.minecraft.client.KeyMapping (Minecraft): plain, written from the mod's calls.
package net.minecraft.client;

/** A named binding: held or not, and a count of presses not yet consumed. */
public class KeyMapping {
    private final String name, category;
    private final int defaultKey;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    public String getName() { return name; }
    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { isDown = down; }

    /** Stand-in: the key goes down and counts one press, as a real key press does. */
    public void press() { isDown = true; clickCount++; }
    /** Stand-in: the key comes up. */
    public void release() { isDown = false; }
}
