// Stand-in for net.createmod.ponder.api.level.PonderLevel (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * The world of one scene (client side): a Level of its own. Real Ponder fills it from the scene's schematic; the
 * stand-in does not read schematics, so it starts empty and a caller may place blocks before the scene plays.
 */
public class PonderLevel extends Level {
    public static final ResourceKey<Level> PONDER = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "dimension")),
            ResourceLocation.fromNamespaceAndPath("ponder", "scene"));

    public PonderLevel() { super(true, PONDER); }
}
