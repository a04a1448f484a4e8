// Stand-in for dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer (Flywheel): plain, written from the mod's calls.
package dev.engine_room.flywheel.lib.visualization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Makes visuals of one block entity type with a factory; says whether the vanilla renderer is skipped for it. */
public final class SimpleBlockEntityVisualizer<T extends BlockEntity> {
    private static final Map<BlockEntityType<?>, SimpleBlockEntityVisualizer<?>> REGISTRY = new ConcurrentHashMap<>();

    private final Factory<T> factory;
    private final boolean skipVanillaRender;

    private SimpleBlockEntityVisualizer(Factory<T> factory, boolean skipVanillaRender) {
        this.factory = factory;
        this.skipVanillaRender = skipVanillaRender;
    }

    public static <T extends BlockEntity> Builder<T> builder(BlockEntityType<T> type) { return new Builder<>(type); }

    /** Stand-in registry lookup (the client's visualization manager asks it for each block entity). */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> SimpleBlockEntityVisualizer<T> get(BlockEntityType<T> type) {
        return (SimpleBlockEntityVisualizer<T>) REGISTRY.get(type);
    }

    public BlockEntityVisual<? super T> createVisual(VisualizationContext ctx, T blockEntity, float partialTick) {
        return factory.create(ctx, blockEntity, partialTick);
    }

    /**
     * Ignores the block entity and returns the flag fixed at build time, while Flywheel tests a
     * per-block-entity predicate set on its builder.
     */
    public boolean skipVanillaRender(T blockEntity) { return skipVanillaRender; }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        BlockEntityVisual<? super T> create(VisualizationContext ctx, T blockEntity, float partialTick);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntityType<T> type;
        private Factory<T> factory;
        private boolean skipVanillaRender = true;

        private Builder(BlockEntityType<T> type) { this.type = type; }

        public Builder<T> factory(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Builder<T> neverSkipVanillaRender() {
            skipVanillaRender = false;
            return this;
        }

        /**
         * Nothing checks that a factory was set, so a missing one fails only later in
         * createVisual, while Flywheel's apply rejects it at once.
         */
        public SimpleBlockEntityVisualizer<T> apply() {
            SimpleBlockEntityVisualizer<T> v = new SimpleBlockEntityVisualizer<>(factory, skipVanillaRender);
            REGISTRY.put(type, v);
            return v;
        }
    }
}
