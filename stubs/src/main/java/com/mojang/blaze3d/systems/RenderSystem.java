// Stand-in for com.mojang.blaze3d.systems.RenderSystem (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

/** Render state: kept (blend flag, current shader) but nothing is drawn. */
public class RenderSystem {
    private static boolean blend;
    private static ShaderInstance shader;

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() {}
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
}
