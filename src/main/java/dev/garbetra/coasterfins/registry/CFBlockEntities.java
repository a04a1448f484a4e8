/*
 * Declares the block entity types of the "coasterfins" namespace on a NeoForge DeferredRegister.
 * Each holder's supplier builds a type bound to one or more blocks from CFBlocks, so it can only
 * run once those blocks are registered. Nothing is registered until register(modBus) attaches the
 * register to the mod event bus, and the holders cannot be resolved before that. Some factories
 * pass their own type by re-reading their holder; others use a constructor reference that takes
 * only (pos, state).
 */
package dev.garbetra.coasterfins.registry;

import dev.garbetra.coasterfins.block.BmInvertedCartBlockEntity;
import dev.garbetra.coasterfins.block.CartNoseBlockEntity;
import dev.garbetra.coasterfins.block.CoasterFinBlockEntity;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.block.CoasterSensorBlockEntity;
import dev.garbetra.coasterfins.block.FogMachineBlockEntity;
import dev.garbetra.coasterfins.block.LinkedSwivelBearingBlockEntity;
import dev.garbetra.coasterfins.block.StationBlockEntity;
import dev.garbetra.coasterfins.block.SupportBlockEntity;
import dev.garbetra.coasterfins.block.ToutatisCartBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CFBlockEntities {
    /**
     * Every holder below is added to this register; none of them becomes live in the game registry
     * until register() hands it to the bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "coasterfins");

    /**
     * The factory calls COASTER_FIN.get() from inside its own holder's supplier; this works
     * because the factory runs only when a block entity is created, after the holder is bound.
     * build(null) gives the type no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoasterFinBlockEntity>> COASTER_FIN =
            BLOCK_ENTITIES.register("coaster_fin", () -> BlockEntityType.Builder
                    .of((pos, state) -> new CoasterFinBlockEntity(CFBlockEntities.COASTER_FIN.get(), pos, state),
                            CFBlocks.COASTER_FIN.get())
                    .build(null));

    /**
     * Uses the same self-referencing factory as COASTER_FIN, passing the resolved type as the
     * first constructor argument.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoasterSensorBlockEntity>> COASTER_SENSOR =
            BLOCK_ENTITIES.register("coaster_sensor", () -> BlockEntityType.Builder
                    .of((pos, state) -> new CoasterSensorBlockEntity(CFBlockEntities.COASTER_SENSOR.get(), pos, state),
                            CFBlocks.COASTER_SENSOR.get())
                    .build(null));

    /**
     * One type serves every colored seat: all values of CFBlocks.COASTER_SEATS are resolved to
     * their Blocks and passed as valid blocks. That map is filled in CFBlocks' static initializer,
     * one entry per DyeColor, before this supplier can run.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoasterSeatBlockEntity>> COASTER_SEAT =
            BLOCK_ENTITIES.register("coaster_seat", () -> BlockEntityType.Builder
                    .of(CoasterSeatBlockEntity::new, CFBlocks.COASTER_SEATS.values().stream()
                            .map(DeferredBlock::get).toArray(Block[]::new))
                    .build(null));

    /**
     * The cart nose entity is bound to the block held in CFBlocks.TOUTATIS_FRONT, whose registry
     * name differs from this type's name.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CartNoseBlockEntity>> CART_NOSE =
            BLOCK_ENTITIES.register("cart_nose", () -> BlockEntityType.Builder
                    .of(CartNoseBlockEntity::new, CFBlocks.TOUTATIS_FRONT.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ToutatisCartBlockEntity>> TOUTATIS_CART =
            BLOCK_ENTITIES.register("toutatis_cart", () -> BlockEntityType.Builder
                    .of(ToutatisCartBlockEntity::new, CFBlocks.TOUTATIS_CART.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BmInvertedCartBlockEntity>> BM_INVERTED_CART =
            BLOCK_ENTITIES.register("bm_inverted_cart", () -> BlockEntityType.Builder
                    .of(BmInvertedCartBlockEntity::new, CFBlocks.BM_INVERTED_CART.get())
                    .build(null));

    /**
     * The declaration is only wrapped for width; the factory re-reads LINKED_SWIVEL_BEARING like
     * COASTER_FIN does.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LinkedSwivelBearingBlockEntity>>
            LINKED_SWIVEL_BEARING =
            BLOCK_ENTITIES.register("linked_swivel_bearing", () -> BlockEntityType.Builder
                    .of((pos, state) -> new LinkedSwivelBearingBlockEntity(
                            CFBlockEntities.LINKED_SWIVEL_BEARING.get(), pos, state),
                            CFBlocks.LINKED_SWIVEL_BEARING.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FogMachineBlockEntity>> FOG_MACHINE =
            BLOCK_ENTITIES.register("fog_machine", () -> BlockEntityType.Builder
                    .of(FogMachineBlockEntity::new, CFBlocks.FOG_MACHINE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StationBlockEntity>> STATION =
            BLOCK_ENTITIES.register("station", () -> BlockEntityType.Builder
                    .of((pos, state) -> new StationBlockEntity(CFBlockEntities.STATION.get(), pos, state),
                            CFBlocks.STATION.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SupportBlockEntity>> SUPPORT_BLOCK =
            BLOCK_ENTITIES.register("support_block", () -> BlockEntityType.Builder
                    .of(SupportBlockEntity::new, CFBlocks.SUPPORT_BLOCK.get())
                    .build(null));

    /**
     * Only static holders live here, so the constructor is private and no instance is ever made.
     */
    private CFBlockEntities() {
    }

    /**
     * Call this once with the mod event bus during mod construction, before any holder here is
     * read.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }
}
