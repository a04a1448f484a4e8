// Stand-in for the loader applying the mods' mixins at start (NeoForge FML): plain, written from the Mixin library's API.
package net.neoforged.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import net.bytebuddy.agent.ByteBuddyAgent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;

/**
 * Applies the mod's mixins (the config named in neoforge.mods.toml) to every class loaded after install(), as the
 * loader's transforming class loader does: Mixin's transformer runs on each newly defined class's bytes.
 */
public final class StandInMixins {
    public static final String CONFIG = "coasterfins.mixins.json";
    private static final Logger LOG = LoggerFactory.getLogger("mixin");
    private static IMixinTransformer transformer;

    private StandInMixins() {
    }

    /**
     * The JVM entry (exec:java): mixins first, then the launcher's main, by name, since merely reflecting on the
     * launcher's methods loads game classes (ServerPlayer, hence the target Player) before they could be mixed.
     */
    public static void main(String[] args) throws Throwable {
        install();
        try {
            Class.forName("net.neoforged.fml.loading.StandInLauncher").getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Once per JVM, before any target class loads. */
    public static synchronized void install() {
        if (transformer != null) return;
        MixinBootstrap.init();
        Mixins.addConfiguration(CONFIG);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move the Mixin environment to its DEFAULT phase", e);
        }
        if (StandInMixinService.transformerFactory == null) throw new IllegalStateException("Mixin offered no transformer factory");
        transformer = StandInMixinService.transformerFactory.createTransformer();
        Instrumentation inst = ByteBuddyAgent.install();
        warnIfLoaded(inst);
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (redefined != null || internalName == null || loader != StandInMixinService.LOADER) return null;
                String name = internalName.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (IllegalClassLoadError e) {
                    LOG.debug("Loaded a mixin class directly: {}", name); // e.g. a class scan; it is left as it is
                    return null;
                } catch (Throwable t) {
                    LOG.error("Mixin failed to transform {}", name, t);
                    throw t;
                }
            }
        });
    }

    /** A target loaded before install() keeps its unmixed bytes: say so loudly. */
    private static void warnIfLoaded(Instrumentation inst) {
        List<String> loaded = new ArrayList<>();
        for (Class<?> c : inst.getAllLoadedClasses()) {
            if (c.getClassLoader() == StandInMixinService.LOADER && transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), c.getName())) {
                loaded.add(c.getName());
            }
        }
        if (!loaded.isEmpty()) LOG.error("Mixin targets loaded before the mixins were installed (they stay unmixed): {}", loaded);
    }
}
