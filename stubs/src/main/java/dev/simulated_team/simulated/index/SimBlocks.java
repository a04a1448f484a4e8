// Stand-in for dev.simulated_team.simulated.index.SimBlocks (Simulated): plain, written from the mod's calls.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.redstone_magnet.RedstoneMagnetBlock;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlock;

import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SimBlocks {
    public static final Entry<RedstoneMagnetBlock> REDSTONE_MAGNET =
            new Entry<>("redstone_magnet", () -> new RedstoneMagnetBlock(BlockBehaviour.Properties.of().strength(2f)));
    public static final Entry<SwivelBearingBlock> SWIVEL_BEARING =
            new Entry<>("swivel_bearing", () -> new SwivelBearingBlock(BlockBehaviour.Properties.of().strength(2f)));

    /** A Simulated block, made and added to BuiltInRegistries.BLOCK (simulated:name) on first use. */
    public static final class Entry<B extends Block> implements Supplier<B> {
        private final String name;
        private final Supplier<B> factory;
        private B block;

        Entry(String name, Supplier<B> factory) {
            this.name = name;
            this.factory = factory;
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized B get() {
            if (block == null) {
                block = factory.get();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("simulated", name);
                Object registry = BuiltInRegistries.BLOCK;
                if (registry instanceof MappedRegistry<?> reg && !reg.containsKey(id)) ((MappedRegistry<Block>) reg).register(id, block);
            }
            return block;
        }
    }
}
