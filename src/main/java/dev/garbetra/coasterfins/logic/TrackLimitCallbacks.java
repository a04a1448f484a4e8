/*
 * Fills six static callback fields of a host class, found by name at runtime, with method
 * references into TrackLimitBypass, so code in that host can read the bypass state, push and pop
 * player scopes and keep the cached flag. install loads the host, then hands each field to set,
 * which looks it up through find, makes it accessible and writes it with no target object. Because
 * the six writes share one try block, a failure stops the remaining writes while the fields
 * already written keep their values.
 */
package dev.garbetra.coasterfins.logic;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs the track-override callbacks into static fields of {@code CoasterTrackPlacement} by
 * reflection. When installation fails, the error is logged and the placement limits stay on.
 */
public final class TrackLimitCallbacks {
    private static final Logger LOGGER = LoggerFactory.getLogger("coasterfins");
    private static final String HOST = "dev.silvergold.simulatedcoasters.track.CoasterTrackPlacement";

    private TrackLimitCallbacks() {
    }

    public static void install() {
        try {
            final Class<?> host = Class.forName(HOST);
            set(host, "coasterfins$tlActive", (BooleanSupplier) TrackLimitBypass::active);
            set(host, "coasterfins$tlPush", (Consumer<Player>) TrackLimitBypass::push);
            set(host, "coasterfins$tlPop", (Runnable) TrackLimitBypass::pop);
            set(host, "coasterfins$tlEnabledFor", (Predicate<Player>) TrackLimitBypass::enabledFor);
            set(host, "coasterfins$tlLastCached", (BooleanSupplier) TrackLimitBypass::lastCachedBypass);
            set(host, "coasterfins$tlSetLastCached", (Consumer<Boolean>) TrackLimitBypass::setLastCachedBypass);
        } catch (final Throwable t) {
            LOGGER.error("Track override callbacks were not installed; placement limits stay on", t);
        }
    }

    private static void set(final Class<?> host, final String name, final Object value) throws ReflectiveOperationException {
        final Field field = find(host, name);
        field.setAccessible(true);
        // A null target only works for a static field; an instance field, or a value of the wrong
        // type, makes this throw, and install catches that.
        field.set(null, value);
    }

    /** Public field, then declared field, then any declared field whose name ends with {@code name}. */
    private static Field find(final Class<?> host, final String name) throws NoSuchFieldException {
        try {
            // getField also sees inherited public fields, while getDeclaredField sees every field
            // declared on the host itself, whatever its access.
            return host.getField(name);
        } catch (final NoSuchFieldException ignored) {
        }
        try {
            return host.getDeclaredField(name);
        } catch (final NoSuchFieldException ignored) {
        }
        // The suffix match accepts a field whose name carries extra leading characters before the
        // wanted name; when several match, the first in getDeclaredFields order is used, and that
        // order is not guaranteed.
        for (final Field field : host.getDeclaredFields()) {
            if (field.getName().endsWith(name)) {
                return field;
            }
        }
        throw new NoSuchFieldException(name + " on " + host.getName());
    }
}
