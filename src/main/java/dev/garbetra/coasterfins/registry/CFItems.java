/*
 * Declares every item of the "coasterfins" namespace on a NeoForge DeferredRegister.Items. These
 * are either block items wrapping blocks from CFBlocks, as plain BlockItem or custom subclasses,
 * or standalone tool items limited to one per stack. Block-item suppliers resolve their block only
 * when the item is built, which relies on NeoForge registering blocks before items. The seat map
 * mirrors CFBlocks.COASTER_SEATS color for color, so each seat block gets an item with the same
 * registry name. register(modBus) must be called for any of this to take effect.
 */
package dev.garbetra.coasterfins.registry;

import dev.garbetra.coasterfins.item.CartPainterItem;
import dev.garbetra.coasterfins.item.CartSupportToolItem;
import dev.garbetra.coasterfins.item.CoasterFinItem;
import dev.garbetra.coasterfins.item.CoasterSensorItem;
import dev.garbetra.coasterfins.item.CurrentBuoyancyItem;
import dev.garbetra.coasterfins.item.CurrentHeadingItem;
import dev.garbetra.coasterfins.item.CurrentMarkerItem;
import dev.garbetra.coasterfins.item.CurrentPathItem;
import dev.garbetra.coasterfins.item.CurrentTiltItem;
import dev.garbetra.coasterfins.item.DrinkCupItem;
import dev.garbetra.coasterfins.item.LaunchCreatorItem;
import dev.garbetra.coasterfins.item.LiftMarkerItem;
import dev.garbetra.coasterfins.item.LiftPathItem;
import dev.garbetra.coasterfins.item.RestraintSelectorItem;
import dev.garbetra.coasterfins.item.StationItem;
import dev.garbetra.coasterfins.item.SupportRivetItem;
import dev.garbetra.coasterfins.item.TrackOverrideItem;
import dev.garbetra.coasterfins.item.TrackSmootherItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CFItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("coasterfins");

    /**
     * Stacks to 1 like every other standalone tool here; it is also the icon of the creative tab.
     */
    public static final DeferredItem<LaunchCreatorItem> LAUNCH_CREATOR = ITEMS.register("launch_creator",
            () -> new LaunchCreatorItem(new Item.Properties().stacksTo(1)));
    /**
     * The sensor and fin items take their block as a constructor argument, the same way a
     * BlockItem does.
     */
    public static final DeferredItem<CoasterSensorItem> COASTER_SENSOR = ITEMS.register("coaster_sensor",
            () -> new CoasterSensorItem(CFBlocks.COASTER_SENSOR.get(), new Item.Properties()));
    public static final DeferredItem<CoasterFinItem> COASTER_FIN = ITEMS.register("coaster_fin",
            () -> new CoasterFinItem(CFBlocks.COASTER_FIN.get(), new Item.Properties()));
    /**
     * Keyed by DyeColor like the block map, and filled by the static block with one item per
     * color.
     */
    public static final Map<DyeColor, DeferredItem<BlockItem>> COASTER_SEATS = new EnumMap<>(DyeColor.class);
    /**
     * These fields have no initialiser; each is assigned exactly once in the static block.
     */
    public static final DeferredItem<BlockItem> LINKED_SWIVEL_BEARING;
    public static final DeferredItem<BlockItem> TOUTATIS_CART;
    public static final DeferredItem<BlockItem> TOUTATIS_FRONT;
    public static final DeferredItem<BlockItem> BM_INVERTED_CART;
    public static final DeferredItem<CartPainterItem> CART_PAINTER;
    public static final DeferredItem<TrackSmootherItem> TRACK_SMOOTHER;
    public static final DeferredItem<TrackOverrideItem> TRACK_OVERRIDE;
    public static final DeferredItem<SupportRivetItem> SUPPORT_RIVET;
    public static final DeferredItem<CartSupportToolItem> CART_SUPPORT_TOOL;
    public static final DeferredItem<BlockItem> SUPPORT_BLOCK;
    public static final DeferredItem<RestraintSelectorItem> RESTRAINT_SELECTOR;
    public static final DeferredItem<BlockItem> FOG_MACHINE;
    public static final DeferredItem<BlockItem> DRINK_DISPENSER;
    public static final DeferredItem<DrinkCupItem> DRINK_CUP;
    public static final DeferredItem<StationItem> STATION;
    public static final DeferredItem<CurrentMarkerItem> CURRENT_MARKER;
    public static final DeferredItem<CurrentPathItem> CURRENT_PATH;
    public static final DeferredItem<CurrentHeadingItem> CURRENT_HEADING;
    public static final DeferredItem<CurrentTiltItem> CURRENT_TILT;
    public static final DeferredItem<CurrentBuoyancyItem> CURRENT_BUOYANCY;
    public static final DeferredItem<LiftMarkerItem> LIFT_MARKER;
    public static final DeferredItem<LiftPathItem> LIFT_PATH;

    static {
        for (DyeColor color : DyeColor.values()) {
            // The item reuses the block's name, so block and item share an id such as
            // "red_coaster_seat". The block is looked up by the same color inside the supplier, so
            // the lookup happens only when the item is built.
            COASTER_SEATS.put(color, ITEMS.register(color.getName() + "_coaster_seat",
                    () -> new BlockItem(CFBlocks.COASTER_SEATS.get(color).get(), new Item.Properties())));
        }
        // Plain BlockItems with default properties, so they keep the default stack size.
        LINKED_SWIVEL_BEARING = ITEMS.register("linked_swivel_bearing",
                () -> new BlockItem(CFBlocks.LINKED_SWIVEL_BEARING.get(), new Item.Properties()));
        TOUTATIS_CART = ITEMS.register("toutatis_cart",
                () -> new BlockItem(CFBlocks.TOUTATIS_CART.get(), new Item.Properties()));
        TOUTATIS_FRONT = ITEMS.register("toutatis_front",
                () -> new BlockItem(CFBlocks.TOUTATIS_FRONT.get(), new Item.Properties()));
        BM_INVERTED_CART = ITEMS.register("bm_inverted_cart",
                () -> new BlockItem(CFBlocks.BM_INVERTED_CART.get(), new Item.Properties()));
        // The painter, smoother, override, rivet and support tool are all single-stack items that
        // hold no block.
        CART_PAINTER = ITEMS.register("cart_painter",
                () -> new CartPainterItem(new Item.Properties().stacksTo(1)));
        TRACK_SMOOTHER = ITEMS.register("track_smoother",
                () -> new TrackSmootherItem(new Item.Properties().stacksTo(1)));
        TRACK_OVERRIDE = ITEMS.register("track_override",
                () -> new TrackOverrideItem(new Item.Properties().stacksTo(1)));
        SUPPORT_RIVET = ITEMS.register("support_rivet",
                () -> new SupportRivetItem(new Item.Properties().stacksTo(1)));
        CART_SUPPORT_TOOL = ITEMS.register("cart_support_tool",
                () -> new CartSupportToolItem(new Item.Properties().stacksTo(1)));
        SUPPORT_BLOCK = ITEMS.register("support_block",
                () -> new BlockItem(CFBlocks.SUPPORT_BLOCK.get(), new Item.Properties()));
        // The restraint selector is another single-stack tool, placed between the block items.
        RESTRAINT_SELECTOR = ITEMS.register("restraint_selector",
                () -> new RestraintSelectorItem(new Item.Properties().stacksTo(1)));
        FOG_MACHINE = ITEMS.register("fog_machine",
                () -> new BlockItem(CFBlocks.FOG_MACHINE.get(), new Item.Properties()));
        DRINK_DISPENSER = ITEMS.register("drink_dispenser",
                () -> new BlockItem(CFBlocks.DRINK_DISPENSER.get(), new Item.Properties()));
        // The drink cup is the only item here with a limit of 16. Standalone tools stack to 1, and
        // block items keep the default.
        DRINK_CUP = ITEMS.register("drink_cup",
                () -> new DrinkCupItem(new Item.Properties().stacksTo(16)));
        // Like the sensor and fin items, StationItem is given its block directly.
        STATION = ITEMS.register("station",
                () -> new StationItem(CFBlocks.STATION.get(), new Item.Properties()));
        // The current and lift items that follow repeat the single-stack tool pattern.
        CURRENT_MARKER = ITEMS.register("current_marker",
                () -> new CurrentMarkerItem(new Item.Properties().stacksTo(1)));
        CURRENT_PATH = ITEMS.register("current_path",
                () -> new CurrentPathItem(new Item.Properties().stacksTo(1)));
        CURRENT_HEADING = ITEMS.register("current_heading",
                () -> new CurrentHeadingItem(new Item.Properties().stacksTo(1)));
        CURRENT_TILT = ITEMS.register("current_tilt",
                () -> new CurrentTiltItem(new Item.Properties().stacksTo(1)));
        CURRENT_BUOYANCY = ITEMS.register("current_buoyancy",
                () -> new CurrentBuoyancyItem(new Item.Properties().stacksTo(1)));
        LIFT_MARKER = ITEMS.register("lift_marker",
                () -> new LiftMarkerItem(new Item.Properties().stacksTo(1)));
        LIFT_PATH = ITEMS.register("lift_path",
                () -> new LiftPathItem(new Item.Properties().stacksTo(1)));
    }

    /**
     * This class holds only static registrations and has no instances.
     */
    private CFItems() {
    }

    /**
     * Must be called once on the mod event bus; the blocks must be registered through CFBlocks as
     * well.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
