// Stand-in for net.minecraft.world.item.Items (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.item;

public final class Items {
    /** The item of an empty stack (not registered here). */
    public static final Item AIR = new Item(new Item.Properties());

    public static final Item COMPARATOR = register("comparator");
    public static final Item REDSTONE_TORCH = register("redstone_torch");

    private static Item register(String name) {
        Item item = new Item(new Item.Properties());
        net.minecraft.core.registries.BuiltInRegistries.ITEM.register(net.minecraft.resources.ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }
}
