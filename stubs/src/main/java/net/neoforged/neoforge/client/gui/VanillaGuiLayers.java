// Stand-in for net.neoforged.neoforge.client.gui.VanillaGuiLayers (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

/** Names of the vanilla HUD layers (RenderGuiLayerEvent.getName()). */
public final class VanillaGuiLayers {
    public static final ResourceLocation CROSSHAIR = ResourceLocation.withDefaultNamespace("crosshair");

    private VanillaGuiLayers() {
    }
}
