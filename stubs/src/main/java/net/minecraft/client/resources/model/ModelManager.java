// Stand-in for net.minecraft.client.resources.model.ModelManager (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The baked models by key; a key that was not baked answers the (empty) missing model. */
public class ModelManager {
    private final BakedModel missingModel = (state, side, random) -> List.of();
    private final Map<ModelResourceLocation, BakedModel> bakedRegistry = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) { return bakedRegistry.getOrDefault(location, missingModel); }

    /** Stand-in: the baked registry itself (what ModelEvent.ModifyBakingResult hands out to edit). */
    public Map<ModelResourceLocation, BakedModel> getBakedRegistry() { return bakedRegistry; }
}
