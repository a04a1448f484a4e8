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
    public static final Entry<RotatedPillarKineticBlock> FLYWHEEL = new Entry<>(BuiltInRegistries.BLOCK, Create.ID, "flywheel",
            () -> new RotatedPillarKineticBlock(BlockBehaviour.Properties.of()) {});

    /** An entry of Create or an add-on, made and added to its built-in registry (namespace:name) on first use. */
    public static class Entry<T> implements Supplier<T> {
        private final MappedRegistry<? super T> registry;
        private final ResourceLocation id;
        private final Supplier<T> factory;
        private T value;

        public Entry(MappedRegistry<? super T> registry, String namespace, String name, Supplier<T> factory) {
            this.registry = registry;
            this.id = ResourceLocation.fromNamespaceAndPath(namespace, name);
            this.factory = factory;
        }

        @Override
        public synchronized T get() {
            // Builds and registers the object on the first get here, whereas Create registers its
            // entries during the mod's registration phase and get() only returns the registered
            // object.
            if (value == null) {
                value = factory.get();
                if (!registry.containsKey(id)) registry.register(id, value);
            }
            return value;
        }

        public BlockState getDefaultState() { return ((Block) get()).defaultBlockState(); }
    }
}
