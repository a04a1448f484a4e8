// Stand-in for the NeoForge loader's start (NeoForge FML): plain, written from the mod's calls.
package net.neoforged.fml.loading;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.ryanhcode.sable.Sable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays the loader once per JVM: builds the mod bus, constructs the @Mod class, fires the registry events, the payload
 * registration and the config load, then starts a server with its overworld and one player. Tests call boot() and tick().
 */
public final class StandInLauncher {
    public static final String MOD_CLASS = "dev.garbetra.coasterfins.CoasterFins";
    public static final UUID PLAYER_UUID = UUID.fromString("00000000-0000-0000-0000-00000000c0f1");

    static {
    }

    private static boolean booted;
    private static String modId;
    private static IEventBus modBus;
    private static ModContainer container;
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer player;

    private StandInLauncher() {
    }

    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        Registry<?> attachments = NeoForgeRegistries.ATTACHMENT_TYPES; // adds the NeoForge registry to REGISTRY
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        constructMod();
        for (ResourceKey<? extends Registry<?>> key : registrationOrder()) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ModConfig config : container.getConfigs()) config.getSpec().load();

        server = new MinecraftServer();
        level = server.overworld();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent());
        player = new ServerPlayer(level, PLAYER_UUID, "Player");
        level.addFreshEntity(player);
        PacketDistributor.serverPlayer = () -> player;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private static void constructMod() {
        try {
            Class<?> modClass = Class.forName(MOD_CLASS);
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) throw new IllegalStateException(MOD_CLASS + " is not annotated @Mod");
            modId = mod.value();
            container = new ModContainer(modId, modBus);
            Constructor<?> ctor = modClass.getConstructor(IEventBus.class, ModContainer.class);
            ctor.newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException("Mod construction failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + MOD_CLASS, e);
        }
    }

    /** The game's order for what the mod registers, then every other registry of REGISTRY. */
    private static List<ResourceKey<? extends Registry<?>>> registrationOrder() {
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(List.of(Registries.SOUND_EVENT, Registries.PARTICLE_TYPE,
                Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB,
                NeoForgeRegistries.Keys.ATTACHMENT_TYPES));
        List<ResourceLocation> seen = new ArrayList<>();
        for (ResourceKey<? extends Registry<?>> k : order) seen.add(k.location());
        for (ResourceLocation loc : new ArrayList<>(BuiltInRegistries.REGISTRY.keySet())) {
            if (!seen.contains(loc)) order.add(ResourceKey.createRegistryKey(loc));
        }
        return order;
    }

    /** One server tick of the overworld: LevelTickEvent.Pre, the world's tickers and entities, the physics, LevelTickEvent.Post. */
    public static void tick() {
        boot();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(() -> true, level));
        level.tickWorld();
        Sable.tickPhysics(level);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, level));
    }

    public static MinecraftServer server() { boot(); return server; }
    public static ServerLevel level() { boot(); return level; }
    public static ServerPlayer player() { boot(); return player; }
    public static IEventBus modBus() { boot(); return modBus; }
    public static ModContainer container() { boot(); return container; }

    /** The ids of one registry in the mod's namespace. */
    public static List<ResourceLocation> registered(ResourceKey<? extends Registry<?>> key) {
        boot();
        List<ResourceLocation> ids = new ArrayList<>();
        Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
        if (registry != null) for (ResourceLocation id : registry.keySet()) if (id.getNamespace().equals(modId)) ids.add(id);
        return ids;
    }

    public static void main(String[] args) {
        boot();
        Map<String, ResourceKey<? extends Registry<?>>> kinds = new LinkedHashMap<>();
        kinds.put("blocks", Registries.BLOCK);
        kinds.put("items", Registries.ITEM);
        kinds.put("block entity types", Registries.BLOCK_ENTITY_TYPE);
        kinds.put("menus", Registries.MENU);
        kinds.put("particle types", Registries.PARTICLE_TYPE);
        kinds.put("sounds", Registries.SOUND_EVENT);
        kinds.put("attachment types", NeoForgeRegistries.Keys.ATTACHMENT_TYPES);
        kinds.put("creative tabs", Registries.CREATIVE_MODE_TAB);
        System.out.println("Mod " + modId + " registered:");
        kinds.forEach((label, key) -> {
            List<ResourceLocation> ids = registered(key);
            System.out.println(label + " (" + ids.size() + "):");
            ids.forEach(id -> System.out.println("  " + id));
        });
        Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads = PayloadRegistrar.registered();
        System.out.println("payloads (" + payloads.size() + "):");
        payloads.forEach((id, reg) -> System.out.println("  " + id + (reg.toServer() ? " (to server)" : " (to client)")));
        for (int i = 0; i < 20; i++) tick();
        System.out.println("Ticked " + level.dimension().location() + " 20 times with player " + player.getUUID() + " logged in.");
    }
}
