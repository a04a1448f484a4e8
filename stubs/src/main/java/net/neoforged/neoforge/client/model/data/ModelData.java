// Stand-in for net.neoforged.neoforge.client.model.data.ModelData (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.client.model.data;

/** Extra per-block data handed to baked models; the mod only passes the empty one. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
