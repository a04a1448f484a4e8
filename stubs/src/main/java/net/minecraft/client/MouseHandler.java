// Stand-in for net.minecraft.client.MouseHandler (Minecraft): plain, written from the mod's calls.
package net.minecraft.client;

/** Whether the mouse is grabbed (turning the view) or free (a cursor over a screen). */
public class MouseHandler {
    private boolean mouseGrabbed;

    public boolean isMouseGrabbed() { return mouseGrabbed; }
    /** As the game: grabbing the mouse closes the open screen. */
    public void grabMouse() {
        if (mouseGrabbed) return;
        mouseGrabbed = true;
        Minecraft.getInstance().setScreen(null);
    }
    public void releaseMouse() { mouseGrabbed = false; }
}
