// Stand-in for net.minecraft.client.renderer.RenderType (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** A named render layer (one shared object per name and texture); nothing is drawn with it. */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private final String name;

    protected RenderType(String name) { this.name = name; }

    private static synchronized RenderType of(String name) { return TYPES.computeIfAbsent(name, RenderType::new); }

    public static RenderType solid() { return of("solid"); }
    public static RenderType cutout() { return of("cutout"); }
    public static RenderType cutoutMipped() { return of("cutout_mipped"); }
    public static RenderType translucent() { return of("translucent"); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return of("entity_translucent[" + texture + "]"); }

    @Override public String toString() { return "RenderType[" + name + "]"; }
}
