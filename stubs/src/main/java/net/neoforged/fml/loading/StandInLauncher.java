// Stand-in for the NeoForge loader's start (NeoForge FML): plain, written from the mod's calls.
package net.neoforged.fml.loading;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.ryanhcode.sable.Sable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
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
    /**
     * One fixed id for the only player, the same on every run.
     */
    public static final UUID PLAYER_UUID = UUID.fromString("00000000-0000-0000-0000-00000000c0f1");

    private static boolean booted;
    private static String modId;
    private static IEventBus modBus;
    private static ModContainer container;
    private static ServerLevel level;
    private static ServerPlayer player;

    private StandInLauncher() {
    }

    public static synchronized void boot() {
        net.neoforged.fml.loading.mixin.StandInMixins.install(); // first: before any mixin target class loads
        if (booted) return;
        booted = true;
        Start.run();
    }

    /** The start itself, in its own class: linking it loads game classes, which must come after the mixins are in. */
    private static final class Start {
        static void run() {
            Registry<?> attachments = NeoForgeRegistries.ATTACHMENT_TYPES; // adds the NeoForge registry to REGISTRY
            modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            loadDependencies();
            constructMod();
            subscribeAnnotated();
            for (ResourceKey<? extends Registry<?>> key : registrationOrder()) {
                modBus.post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
            }
            modBus.post(new RegisterPayloadHandlersEvent());
            for (ModConfig config : container.getConfigs()) config.getSpec().load();

            level = new MinecraftServer().overworld();
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent());
            player = new ServerPlayer(level, PLAYER_UUID, "Player");
            level.addFreshEntity(player);
            PacketDistributor.serverPlayer = () -> player;
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            if (FMLEnvironment.dist == Dist.CLIENT) StandInClient.boot(modBus, level, player);
        }
    }

    /** As the loader, the mods this one depends on start first (the coaster add-on hooks its handlers in its start). */
    private static void loadDependencies() {
        try {
            // Only loads and initialises the dependency's class, which runs its static
            // initialisers; unlike the loader, no instance of it is constructed and it gets no mod
            // bus or container of its own.
            Class.forName("dev.silvergold.simulatedcoasters.SimulatedCoasters");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As the loader: the mod's classes marked @EventBusSubscriber for this dist go on the mod bus or the game bus. */
    private static void subscribeAnnotated() {
        ClassLoader loader = StandInLauncher.class.getClassLoader();
        // Only classes under the mod class's own package folder are scanned, found through the
        // class loader's directories and jars, whereas the loader reads the annotation scan data
        // of the whole mod file.
        for (String name : modClassNames(loader, MOD_CLASS.substring(0, MOD_CLASS.lastIndexOf('.')).replace('.', '/'))) {
            Class<?> c;
            try {
                c = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                // A class that cannot be found or linked is skipped without any message, so a
                // subscriber that fails to load is never registered.
                continue;
            }
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (s == null || !List.of(s.value()).contains(FMLEnvironment.dist) || !(s.modid().isEmpty() || s.modid().equals(modId))) continue;
            (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
    }

    /** The class names under a package folder, from the class path directory or jar that holds it (sorted). */
    private static Set<String> modClassNames(ClassLoader loader, String folder) {
        Set<String> names = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader.getResources(folder))) {
                if (url.getProtocol().equals("jar")) {
                    for (var entry : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries()))
                        if (entry.getName().startsWith(folder + "/")) addClass(names, entry.getName());
                } else {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(f -> addClass(names, folder + "/" + root.relativize(f).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static void addClass(Set<String> names, String path) {
        if (path.endsWith(".class")) names.add(path.substring(0, path.length() - 6).replace('/', '.'));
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
        // The haveTime supplier here always answers true, so handlers never see a tick run short
        // of time as they can on a busy server.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(() -> true, level));
        level.tickWorld();
        Sable.tickPhysics(level);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, level));
        if (FMLEnvironment.dist == Dist.CLIENT) StandInClient.tick();
    }

    private static void printClient() {
        StandInClient.renderFrame();
        Minecraft mc = Minecraft.getInstance();
        System.out.println("Client started: level " + mc.level.dimension().location() + ", local player " + mc.player.getUUID());
        System.out.println("block entity renderers (" + StandInClient.BLOCK_ENTITY_RENDERERS.size() + "):");
        StandInClient.BLOCK_ENTITY_RENDERERS.forEach((type, r) ->
                System.out.println("  " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type) + " -> " + r.getClass().getName()));
        List<ResourceLocation> screens = new ArrayList<>();
        for (ResourceLocation id : registered(Registries.MENU))
            if (MenuScreens.getConstructor(BuiltInRegistries.MENU.get(id)) != null) screens.add(id);
        System.out.println("menu screens (" + screens.size() + "): " + screens);
        List<ResourceLocation> particles = StandInClient.PARTICLE_PROVIDERS.stream().map(BuiltInRegistries.PARTICLE_TYPE::getKey).toList();
        System.out.println("particle providers (" + particles.size() + "): " + particles);
        List<String> colors = StandInClient.COLOR_HANDLERS.stream().map(i -> i instanceof Block b
                ? "block " + BuiltInRegistries.BLOCK.getKey(b) : "item " + BuiltInRegistries.ITEM.getKey(i.asItem())).toList();
        System.out.println("colour handlers (" + colors.size() + "): " + colors);
    }

    public static ServerLevel level() { boot(); return level; }
    public static ServerPlayer player() { boot(); return player; }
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
        Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads = new LinkedHashMap<>(PayloadRegistrar.registered());
        payloads.keySet().removeIf(id -> !id.getNamespace().equals(modId));
        System.out.println("payloads (" + payloads.size() + "):");
        payloads.forEach((id, reg) -> System.out.println("  " + id + (reg.toServer() ? " (to server)" : " (to client)")));
        if (FMLEnvironment.dist == Dist.CLIENT) printClient();
        for (int i = 0; i < 20; i++) tick();
        System.out.println("Ticked " + level.dimension().location() + " 20 times with player " + player.getUUID() + " logged in.");
    }
}
