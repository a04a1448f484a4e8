// Stand-in for net.minecraft.client.MouseHandler (Minecraft): plain, written from the mod's calls.
package net.minecraft.client;

/** Whether the mouse is grabbed (turning the view) or free (a cursor over a screen). */
public class MouseHandler {
    private boolean mouseGrabbed;

    public boolean isMouseGrabbed() { return mouseGrabbed; }
    public void grabMouse() { mouseGrabbed = true; }
    public void releaseMouse() { mouseGrabbed = false; }
}
