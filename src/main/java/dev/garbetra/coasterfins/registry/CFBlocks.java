/*
 * Declares every block of the "coasterfins" namespace on a NeoForge DeferredRegister.Blocks, each
 * as a supplier that builds the block with its properties when the registry event fires. Two
 * blocks are initialised at their field declarations. The seat map is filled, and the remaining
 * blocks assigned, in the static block, which runs after those field initialisers. CFItems and
 * CFBlockEntities resolve these holders inside their own suppliers, and register(modBus) attaches
 * the register to the mod bus.
 */
package dev.garbetra.coasterfins.registry;

import dev.garbetra.coasterfins.block.BmInvertedCartBlock;
import dev.garbetra.coasterfins.block.CartNoseBlock;
import dev.garbetra.coasterfins.block.CoasterFinBlock;
import dev.garbetra.coasterfins.block.CoasterSeatBlock;
import dev.garbetra.coasterfins.block.CoasterSensorBlock;
import dev.garbetra.coasterfins.block.DrinkDispenserBlock;
import dev.garbetra.coasterfins.block.FogMachineBlock;
import dev.garbetra.coasterfins.block.LinkedSwivelBearingBlock;
import dev.garbetra.coasterfins.block.StationBlock;
import dev.garbetra.coasterfins.block.SupportBlock;
import dev.garbetra.coasterfins.block.ToutatisCartBlock;
import dev.simulated_team.simulated.index.SimBlocks;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CFBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("coasterfins");

    /**
     * Copies all properties of the Simulated mod's redstone magnet and then turns off occlusion.
     * That block is resolved inside the supplier, so it must already be registered when this one
     * is built.
     */
    public static final DeferredBlock<CoasterFinBlock> COASTER_FIN = BLOCKS.register("coaster_fin",
            () -> new CoasterFinBlock(BlockBehaviour.Properties.ofFullCopy(SimBlocks.REDSTONE_MAGNET.get())
                    .noOcclusion()));
    /**
     * Hand-built properties: strength 1.5, stone sounds and no occlusion, so the block is not
     * treated as an opaque full cube.
     */
    public static final DeferredBlock<CoasterSensorBlock> COASTER_SENSOR = BLOCKS.register("coaster_sensor",
            () -> new CoasterSensorBlock(BlockBehaviour.Properties.of()
                    .strength(1.5f)
                    .sound(SoundType.STONE)
                    .noOcclusion()));
    /**
     * An EnumMap keyed by DyeColor, filled by the static block with one seat per color. It
     * iterates in DyeColor ordinal order, so that is the order in which CFBlockEntities lists the
     * seat blocks.
     */
    public static final Map<DyeColor, DeferredBlock<CoasterSeatBlock>> COASTER_SEATS =
            new EnumMap<>(DyeColor.class);
    /**
     * Declared without an initialiser so that the static block assigns each field exactly once;
     * Java rejects a missed or a second assignment.
     */
    public static final DeferredBlock<ToutatisCartBlock> TOUTATIS_CART;
    public static final DeferredBlock<CartNoseBlock> TOUTATIS_FRONT;
    public static final DeferredBlock<BmInvertedCartBlock> BM_INVERTED_CART;
    public static final DeferredBlock<LinkedSwivelBearingBlock> LINKED_SWIVEL_BEARING;
    public static final DeferredBlock<SupportBlock> SUPPORT_BLOCK;
    public static final DeferredBlock<DrinkDispenserBlock> DRINK_DISPENSER;
    public static final DeferredBlock<FogMachineBlock> FOG_MACHINE;
    public static final DeferredBlock<StationBlock> STATION;

    static {
        // The registry name is the color's name plus "_coaster_seat", for example DyeColor.RED
        // gives "red_coaster_seat". Each iteration has its own effectively final color, so each
        // supplier builds a seat with its own color.
        for (DyeColor color : DyeColor.values()) {
            COASTER_SEATS.put(color, BLOCKS.register(color.getName() + "_coaster_seat",
                    () -> new CoasterSeatBlock(BlockBehaviour.Properties.of()
                            .strength(0.8f)
                            .sound(SoundType.WOOL)
                            .noOcclusion(), color)));
        }
        // The two Toutatis blocks and the inverted cart share wood sounds, strength 0.8 and no
        // occlusion.
        TOUTATIS_CART = BLOCKS.register("toutatis_cart",
                () -> new ToutatisCartBlock(BlockBehaviour.Properties.of()
                        .strength(0.8f)
                        .sound(SoundType.WOOD)
                        .noOcclusion()));
        TOUTATIS_FRONT = BLOCKS.register("toutatis_front",
                () -> new CartNoseBlock(BlockBehaviour.Properties.of()
                        .strength(0.8f)
                        .sound(SoundType.WOOD)
                        .noOcclusion()));
        BM_INVERTED_CART = BLOCKS.register("bm_inverted_cart",
                () -> new BmInvertedCartBlock(BlockBehaviour.Properties.of()
                        .strength(0.8f)
                        .sound(SoundType.WOOD)
                        .noOcclusion()));

        // Copies all properties of the Simulated swivel bearing unchanged, unlike the other
        // blocks, which all add noOcclusion.
        LINKED_SWIVEL_BEARING = BLOCKS.register("linked_swivel_bearing",
                () -> new LinkedSwivelBearingBlock(
                        BlockBehaviour.Properties.ofFullCopy(SimBlocks.SWIVEL_BEARING.get())));
        // Besides the low strength and no occlusion, every state and position reports that it does
        // not suffocate, does not block view and does not conduct redstone.
        SUPPORT_BLOCK = BLOCKS.register("support_block",
                () -> new SupportBlock(BlockBehaviour.Properties.of()
                        .strength(0.5f)
                        .sound(SoundType.COPPER)
                        .noOcclusion()
                        .isSuffocating((state, getter, pos) -> false)
                        .isViewBlocking((state, getter, pos) -> false)
                        .isRedstoneConductor((state, getter, pos) -> false)));
        DRINK_DISPENSER = BLOCKS.register("drink_dispenser",
                () -> new DrinkDispenserBlock(BlockBehaviour.Properties.of()
                        .strength(1.5f)
                        .sound(SoundType.COPPER)
                        .noOcclusion()));
        FOG_MACHINE = BLOCKS.register("fog_machine",
                () -> new FogMachineBlock(BlockBehaviour.Properties.of()
                        .strength(1.5f)
                        .sound(SoundType.COPPER)
                        .noOcclusion()));
        STATION = BLOCKS.register("station",
                () -> new StationBlock(BlockBehaviour.Properties.of()
                        .strength(1.5f)
                        .sound(SoundType.STONE)
                        .noOcclusion()));
    }

    /**
     * The class holds only static registrations, so it cannot be instantiated.
     */
    private CFBlocks() {
    }

    /**
     * Must run once on the mod event bus, or none of the blocks above get registered.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
