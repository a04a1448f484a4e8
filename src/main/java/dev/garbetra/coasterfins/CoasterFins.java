/*
 * Mod entry point: the loader constructs this class once, passing the mod event bus and container,
 * and the constructor wires the registries, server config, game-event listeners and the payload
 * hook before any of them is needed. Content registries and payload registration attach to the mod
 * bus, while gameplay handlers attach to the NeoForge game bus, either as annotated instances or
 * as single static-method listeners. registerPayloads later runs on the mod bus and declares each
 * packet's direction, codec and handler. id builds namespaced resource locations for the rest of
 * the mod.
 */
package dev.garbetra.coasterfins;

import dev.garbetra.coasterfins.command.CoasterSeatSelector;
import dev.garbetra.coasterfins.config.CoasterFinsConfig;
import dev.garbetra.coasterfins.event.CartSupportRivetClickHandler;
import dev.garbetra.coasterfins.event.CoasterSensorClickHandler;
import dev.garbetra.coasterfins.event.CoasterSensorHandler;
import dev.garbetra.coasterfins.event.CurrentBuoyancyClickHandler;
import dev.garbetra.coasterfins.event.CurrentForceHandler;
import dev.garbetra.coasterfins.event.CurrentHeadingClickHandler;
import dev.garbetra.coasterfins.event.CurrentPathClickHandler;
import dev.garbetra.coasterfins.event.CurrentSyncEvents;
import dev.garbetra.coasterfins.event.CurrentTiltClickHandler;
import dev.garbetra.coasterfins.event.CurrentWaterCleanup;
import dev.garbetra.coasterfins.event.DriveTiresClickHandler;
import dev.garbetra.coasterfins.event.DriveTiresHandler;
import dev.garbetra.coasterfins.event.FinForceSpanHandler;
import dev.garbetra.coasterfins.event.FinSpanClickHandler;
import dev.garbetra.coasterfins.event.FlywheelLaunchClickHandler;
import dev.garbetra.coasterfins.event.FlywheelLaunchHandler;
import dev.garbetra.coasterfins.event.HydraulicLaunchClickHandler;
import dev.garbetra.coasterfins.event.HydraulicLaunchHandler;
import dev.garbetra.coasterfins.event.LaunchCreatorClickHandler;
import dev.garbetra.coasterfins.event.SeatDismountHandler;
import dev.garbetra.coasterfins.event.SeatLockTicker;
import dev.garbetra.coasterfins.event.StationClickHandler;
import dev.garbetra.coasterfins.event.StationHandler;
import dev.garbetra.coasterfins.event.ToutatisCartClickHandler;
import dev.garbetra.coasterfins.event.TrackCleanupHandler;
import dev.garbetra.coasterfins.event.TrackSmoothClickHandler;
import dev.garbetra.coasterfins.event.WaterSplashHandler;
import dev.garbetra.coasterfins.event.WrenchOnCartHandler;
import dev.garbetra.coasterfins.logic.RivetHostSurvival;
import dev.garbetra.coasterfins.logic.TrackLimitCallbacks;
import dev.garbetra.coasterfins.network.AdjustDriveTiresPayload;
import dev.garbetra.coasterfins.network.AdjustFlywheelLaunchPayload;
import dev.garbetra.coasterfins.network.AdjustHydraulicLaunchPayload;
import dev.garbetra.coasterfins.network.AdjustStrengthPayload;
import dev.garbetra.coasterfins.network.CartSupportRivetActionPayload;
import dev.garbetra.coasterfins.network.CartSupportToolUsePayload;
import dev.garbetra.coasterfins.network.CurrentBuoyancyActionPayload;
import dev.garbetra.coasterfins.network.CurrentBuoyancyOpenPayload;
import dev.garbetra.coasterfins.network.CurrentBuoyancySyncPayload;
import dev.garbetra.coasterfins.network.CurrentGraphActionPayload;
import dev.garbetra.coasterfins.network.CurrentHeadingActionPayload;
import dev.garbetra.coasterfins.network.CurrentHeadingSyncPayload;
import dev.garbetra.coasterfins.network.CurrentPathSyncPayload;
import dev.garbetra.coasterfins.network.CurrentTiltActionPayload;
import dev.garbetra.coasterfins.network.CurrentTiltSyncPayload;
import dev.garbetra.coasterfins.network.FillCupPayload;
import dev.garbetra.coasterfins.network.FogMachineActionPayload;
import dev.garbetra.coasterfins.network.OpenCartSupportRivetPayload;
import dev.garbetra.coasterfins.network.OpenLaunchCreatorPayload;
import dev.garbetra.coasterfins.network.OpenSeatLinkPayload;
import dev.garbetra.coasterfins.network.SetLaunchKindPayload;
import dev.garbetra.coasterfins.network.SetPainterColorsPayload;
import dev.garbetra.coasterfins.network.SetRestraintTypePayload;
import dev.garbetra.coasterfins.network.SetSeatLinkPayload;
import dev.garbetra.coasterfins.network.SetStationDispatchPayload;
import dev.garbetra.coasterfins.network.SetStationFrequencyPayload;
import dev.garbetra.coasterfins.network.SitCladdingPayload;
import dev.garbetra.coasterfins.network.ToggleSensorPlatesPayload;
import dev.garbetra.coasterfins.network.ToggleSensorSoundPayload;
import dev.garbetra.coasterfins.network.ToggleSensorWeightPayload;
import dev.garbetra.coasterfins.network.WaterSplashPayload;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFBlockEntities;
import dev.garbetra.coasterfins.registry.CFBlocks;
import dev.garbetra.coasterfins.registry.CFCreativeTabs;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.garbetra.coasterfins.registry.CFMenus;
import dev.garbetra.coasterfins.registry.CFParticles;
import dev.garbetra.coasterfins.registry.CFSounds;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * This literal must stay equal to MOD_ID, because the loader matches this class to the mod's
 * metadata by this string while id builds locations from the constant.
 */
@Mod("coasterfins")
public final class CoasterFins {
    public static final String MOD_ID = "coasterfins";

    /**
     * NeoForge supplies both arguments when it constructs the class; the mod bus carries lifecycle
     * and registration events, which is why content and payload registration go there rather than
     * to the game bus.
     */
    public CoasterFins(IEventBus modBus, ModContainer container) {
        // Each register call attaches a deferred register to the mod bus; this has to happen
        // during construction, because the registry events those registers wait for fire after mod
        // constructors run and are not repeated.
        CFBlocks.register(modBus);
        CFItems.register(modBus);
        CFBlockEntities.register(modBus);
        CFCreativeTabs.register(modBus);
        CFAttachments.register(modBus);
        CFSounds.register(modBus);
        CFParticles.register(modBus);
        CFMenus.register(modBus);
        TrackLimitCallbacks.install();
        // Rivet host checks run off the generic level tick and unload events.
        NeoForge.EVENT_BUS.addListener(RivetHostSurvival::onLevelTick);
        NeoForge.EVENT_BUS.addListener(RivetHostSurvival::onLevelUnload);
        // addListener infers the event type from the method's parameter, so registerPayloads
        // receives RegisterPayloadHandlersEvent, which the loader posts on the mod bus.
        modBus.addListener(CoasterFins::registerPayloads);

        // A SERVER type config is loaded per world when a server starts, not at game launch, and
        // is synced to connected clients.
        container.registerConfig(ModConfig.Type.SERVER, CoasterFinsConfig.SPEC);
        // Registering an instance subscribes every @SubscribeEvent method on that object, so each
        // click handler's event types come from its own annotations rather than from this file.
        NeoForge.EVENT_BUS.register(new CartSupportRivetClickHandler());
        NeoForge.EVENT_BUS.register(new WrenchOnCartHandler());
        NeoForge.EVENT_BUS.register(new FinSpanClickHandler());
        NeoForge.EVENT_BUS.register(new HydraulicLaunchClickHandler());
        NeoForge.EVENT_BUS.register(new FlywheelLaunchClickHandler());
        NeoForge.EVENT_BUS.register(new DriveTiresClickHandler());
        NeoForge.EVENT_BUS.register(new LaunchCreatorClickHandler());
        // A method reference binds exactly that one method, so any other handler method in
        // WaterSplashHandler would need its own listener call.
        NeoForge.EVENT_BUS.addListener(WaterSplashHandler::onLevelTick);
        NeoForge.EVENT_BUS.register(new CurrentPathClickHandler());
        NeoForge.EVENT_BUS.register(new CurrentHeadingClickHandler());
        NeoForge.EVENT_BUS.register(new CurrentTiltClickHandler());
        NeoForge.EVENT_BUS.register(new CurrentBuoyancyClickHandler());
        NeoForge.EVENT_BUS.addListener(CurrentForceHandler::onPrePhysicsTick);
        NeoForge.EVENT_BUS.addListener(CurrentSyncEvents::onLogin);
        NeoForge.EVENT_BUS.addListener(CurrentSyncEvents::onDim);
        NeoForge.EVENT_BUS.addListener(CurrentWaterCleanup::onLevelTick);
        // A class can add several listeners this way, one per event type; the fin, hydraulic,
        // flywheel and drive tire handlers each subscribe both a pre-physics tick method and a
        // server tick method, each bound independently.
        NeoForge.EVENT_BUS.addListener(FinForceSpanHandler::onPrePhysicsTick);
        NeoForge.EVENT_BUS.addListener(FinForceSpanHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(HydraulicLaunchHandler::onPrePhysicsTick);
        NeoForge.EVENT_BUS.addListener(HydraulicLaunchHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(FlywheelLaunchHandler::onPrePhysicsTick);
        NeoForge.EVENT_BUS.addListener(FlywheelLaunchHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(DriveTiresHandler::onPrePhysicsTick);
        NeoForge.EVENT_BUS.addListener(DriveTiresHandler::onServerTick);
        NeoForge.EVENT_BUS.register(new CoasterSensorClickHandler());
        NeoForge.EVENT_BUS.addListener(CoasterSensorHandler::onLevelTick);
        NeoForge.EVENT_BUS.register(new StationClickHandler());
        NeoForge.EVENT_BUS.addListener(StationHandler::onLevelTick);
        NeoForge.EVENT_BUS.register(new TrackSmoothClickHandler());
        NeoForge.EVENT_BUS.addListener(TrackCleanupHandler::onLevelTick);
        NeoForge.EVENT_BUS.register(new SeatDismountHandler());
        NeoForge.EVENT_BUS.addListener(SeatLockTicker::onPlayerTick);
        NeoForge.EVENT_BUS.register(new ToutatisCartClickHandler());
        // Command registration is also a game-bus event, so the seat selector command is added
        // whenever the server builds its command tree.
        NeoForge.EVENT_BUS.addListener(CoasterSeatSelector::onRegisterCommands);
    }

    /**
     * Runs once when the loader posts RegisterPayloadHandlersEvent; each registration binds a
     * payload type to its stream codec and handler, and both sides must register the same set for
     * a connection to negotiate.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar's version string is compared with the remote side's during connection
        // negotiation; changing it makes peers registering a different version incompatible for
        // these payloads.
        PayloadRegistrar registrar = event.registrar("1");
        // playToServer declares packets sent from client to server, so their handlers run on the
        // server with the sending player available from the context.
        registrar.playToServer(
            AdjustStrengthPayload.TYPE,
            AdjustStrengthPayload.STREAM_CODEC,
            (payload, context) -> AdjustStrengthPayload.handle(payload, context)
        );
        registrar.playToServer(
            AdjustHydraulicLaunchPayload.TYPE,
            AdjustHydraulicLaunchPayload.STREAM_CODEC,
            (payload, context) -> AdjustHydraulicLaunchPayload.handle(payload, context)
        );
        registrar.playToServer(
            AdjustFlywheelLaunchPayload.TYPE,
            AdjustFlywheelLaunchPayload.STREAM_CODEC,
            (payload, context) -> AdjustFlywheelLaunchPayload.handle(payload, context)
        );
        registrar.playToServer(
            AdjustDriveTiresPayload.TYPE,
            AdjustDriveTiresPayload.STREAM_CODEC,
            (payload, context) -> AdjustDriveTiresPayload.handle(payload, context)
        );
        registrar.playToServer(
            SetLaunchKindPayload.TYPE,
            SetLaunchKindPayload.STREAM_CODEC,
            (payload, context) -> SetLaunchKindPayload.handle(payload, context)
        );
        // playToClient declares packets sent from server to client; registering it on both sides
        // lets a dedicated server encode them even though the handler runs only on a client.
        registrar.playToClient(
            OpenLaunchCreatorPayload.TYPE,
            OpenLaunchCreatorPayload.STREAM_CODEC,
            (payload, context) -> OpenLaunchCreatorPayload.handle(payload, context)
        );
        registrar.playToServer(
            ToggleSensorSoundPayload.TYPE,
            ToggleSensorSoundPayload.STREAM_CODEC,
            (payload, context) -> ToggleSensorSoundPayload.handle(payload, context)
        );
        registrar.playToServer(
            ToggleSensorWeightPayload.TYPE,
            ToggleSensorWeightPayload.STREAM_CODEC,
            (payload, context) -> ToggleSensorWeightPayload.handle(payload, context)
        );
        registrar.playToServer(
            ToggleSensorPlatesPayload.TYPE,
            ToggleSensorPlatesPayload.STREAM_CODEC,
            (payload, context) -> ToggleSensorPlatesPayload.handle(payload, context)
        );
        registrar.playToServer(
            SetSeatLinkPayload.TYPE,
            SetSeatLinkPayload.STREAM_CODEC,
            (payload, context) -> SetSeatLinkPayload.handle(payload, context)
        );
        registrar.playToServer(
            OpenSeatLinkPayload.TYPE,
            OpenSeatLinkPayload.STREAM_CODEC,
            (payload, context) -> OpenSeatLinkPayload.handle(payload, context)
        );
        registrar.playToServer(
            SitCladdingPayload.TYPE,
            SitCladdingPayload.STREAM_CODEC,
            (payload, context) -> SitCladdingPayload.handle(payload, context)
        );
        registrar.playToServer(
            SetPainterColorsPayload.TYPE,
            SetPainterColorsPayload.STREAM_CODEC,
            (payload, context) -> SetPainterColorsPayload.handle(payload, context)
        );
        registrar.playToServer(
            SetRestraintTypePayload.TYPE,
            SetRestraintTypePayload.STREAM_CODEC,
            (payload, context) -> SetRestraintTypePayload.handle(payload, context)
        );
        registrar.playToServer(
            SetStationDispatchPayload.TYPE,
            SetStationDispatchPayload.STREAM_CODEC,
            (payload, context) -> SetStationDispatchPayload.handle(payload, context)
        );
        // The method reference is equivalent to the lambdas used for the other payloads; handle
        // must accept the payload and then the payload context, in that order.
        registrar.playToServer(SetStationFrequencyPayload.TYPE, SetStationFrequencyPayload.STREAM_CODEC, SetStationFrequencyPayload::handle);
        // ClientCalls.spawnSplash takes this same payload type, which gives client-side handling a
        // way to reach client-only code without the server linking it.
        registrar.playToClient(
            WaterSplashPayload.TYPE,
            WaterSplashPayload.STREAM_CODEC,
            (payload, context) -> WaterSplashPayload.handle(payload, context)
        );
        // Each Current group has its own types for each direction: a client-bound sync type and a
        // server-bound action type for the path graph, heading, tilt and buoyancy, so changing one
        // direction's codec leaves the other untouched.
        registrar.playToClient(
            CurrentPathSyncPayload.TYPE,
            CurrentPathSyncPayload.STREAM_CODEC,
            (payload, context) -> CurrentPathSyncPayload.handle(payload, context)
        );
        registrar.playToServer(
            CurrentGraphActionPayload.TYPE,
            CurrentGraphActionPayload.STREAM_CODEC,
            (payload, context) -> CurrentGraphActionPayload.handle(payload, context)
        );
        registrar.playToClient(
            CurrentHeadingSyncPayload.TYPE,
            CurrentHeadingSyncPayload.STREAM_CODEC,
            (payload, context) -> CurrentHeadingSyncPayload.handle(payload, context)
        );
        registrar.playToServer(
            CurrentHeadingActionPayload.TYPE,
            CurrentHeadingActionPayload.STREAM_CODEC,
            (payload, context) -> CurrentHeadingActionPayload.handle(payload, context)
        );
        registrar.playToClient(
            CurrentTiltSyncPayload.TYPE,
            CurrentTiltSyncPayload.STREAM_CODEC,
            (payload, context) -> CurrentTiltSyncPayload.handle(payload, context)
        );
        registrar.playToServer(
            CurrentTiltActionPayload.TYPE,
            CurrentTiltActionPayload.STREAM_CODEC,
            (payload, context) -> CurrentTiltActionPayload.handle(payload, context)
        );
        registrar.playToClient(
            CurrentBuoyancySyncPayload.TYPE,
            CurrentBuoyancySyncPayload.STREAM_CODEC,
            (payload, context) -> CurrentBuoyancySyncPayload.handle(payload, context)
        );
        // Buoyancy is the only Current group with a separate client-bound open packet in addition
        // to its sync packet.
        registrar.playToClient(
            CurrentBuoyancyOpenPayload.TYPE,
            CurrentBuoyancyOpenPayload.STREAM_CODEC,
            (payload, context) -> CurrentBuoyancyOpenPayload.handle(payload, context)
        );
        registrar.playToServer(
            CurrentBuoyancyActionPayload.TYPE,
            CurrentBuoyancyActionPayload.STREAM_CODEC,
            (payload, context) -> CurrentBuoyancyActionPayload.handle(payload, context)
        );
        registrar.playToClient(
            OpenCartSupportRivetPayload.TYPE,
            OpenCartSupportRivetPayload.STREAM_CODEC,
            (payload, context) -> OpenCartSupportRivetPayload.handle(payload, context)
        );
        registrar.playToServer(
            CartSupportRivetActionPayload.TYPE,
            CartSupportRivetActionPayload.STREAM_CODEC,
            (payload, context) -> CartSupportRivetActionPayload.handle(payload, context)
        );
        registrar.playToServer(
            CartSupportToolUsePayload.TYPE,
            CartSupportToolUsePayload.STREAM_CODEC,
            (payload, context) -> CartSupportToolUsePayload.handle(payload, context)
        );
        registrar.playToServer(
            FogMachineActionPayload.TYPE,
            FogMachineActionPayload.STREAM_CODEC,
            (payload, context) -> FogMachineActionPayload.handle(payload, context)
        );
        registrar.playToServer(
            FillCupPayload.TYPE,
            FillCupPayload.STREAM_CODEC,
            (payload, context) -> FillCupPayload.handle(payload, context)
        );
    }

    /**
     * Prefixes path with the mod namespace, for example id("fog_machine") gives
     * coasterfins:fog_machine; fromNamespaceAndPath throws if path holds characters not allowed in
     * resource paths, such as uppercase letters.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
