// Stand-in for com.mojang.blaze3d.systems.RenderSystem (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

/** Render state: nothing is drawn, so nothing is kept. */
public class RenderSystem {
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void setShader(Supplier<ShaderInstance> supplier) {}
}
