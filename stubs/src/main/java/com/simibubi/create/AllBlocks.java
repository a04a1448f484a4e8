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
    public static final Entry<RotatedPillarKineticBlock> FLYWHEEL = new Entry<>("flywheel",
            () -> new RotatedPillarKineticBlock(BlockBehaviour.Properties.of()) {});

    /** A Create block, made and added to BuiltInRegistries.BLOCK (create:name) on first use. */
    public static final class Entry<T extends Block> implements Supplier<T> {
        private final String name;
        private final Supplier<T> factory;
        private T block;

        Entry(String name, Supplier<T> factory) {
            this.name = name;
            this.factory = factory;
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized T get() {
            if (block == null) {
                block = factory.get();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(Create.ID, name);
                Object registry = BuiltInRegistries.BLOCK;
                if (registry instanceof MappedRegistry<?> reg && !reg.containsKey(id)) ((MappedRegistry<Block>) reg).register(id, block);
            }
            return block;
        }

        public BlockState getDefaultState() { return get().defaultBlockState(); }
    }
}
