// Stand-in for com.mojang.blaze3d.platform.Window (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.platform;

/**
 * An 854x480 window at GUI scale 2 (427x240 scaled). There is no native window, so the handle is 0; GLFW is never
 * initialised, so its calls on that handle answer as for a window with nothing pressed (LWJGL's null checks are off).
 */
public final class Window {
    static {
        System.setProperty("org.lwjgl.util.NoChecks", "true");
    }

    private final int width = 854, height = 480;
    private final int guiScale = 2;

    public long getWindow() { return 0L; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
}
