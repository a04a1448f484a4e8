// Stand-in for com.simibubi.create.AllBlocks (Create): plain, written from the mod's calls.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AllBlocks {
    public static final Entry<RotatedPillarKineticBlock> FLYWHEEL = new Entry<>(Create.ID, "flywheel",
            () -> new RotatedPillarKineticBlock(BlockBehaviour.Properties.of()) {});

    /** A block of Create or an add-on, made and added to BuiltInRegistries.BLOCK (namespace:name) on first use. */
    public static final class Entry<T extends Block> implements Supplier<T> {
        private final String namespace;
        private final String name;
        private final Supplier<T> factory;
        private T block;

        public Entry(String namespace, String name, Supplier<T> factory) {
            this.namespace = namespace;
            this.name = name;
            this.factory = factory;
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized T get() {
            if (block == null) {
                block = factory.get();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
                Object registry = BuiltInRegistries.BLOCK;
                if (registry instanceof MappedRegistry<?> reg && !reg.containsKey(id)) ((MappedRegistry<Block>) reg).register(id, block);
            }
            return block;
        }

        public BlockState getDefaultState() { return get().defaultBlockState(); }
    }
}
