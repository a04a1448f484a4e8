/*
 * Declares the mod's sound events through a NeoForge deferred register, so each holder becomes
 * usable only after the registry event has run. Calling register with the mod event bus is what
 * connects them; holders read before then are not yet bound.
 */
package dev.garbetra.coasterfins.registry;

import dev.garbetra.coasterfins.CoasterFins;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All custom sound events, declared as variable-range so they scale with
 * distance like vanilla sounds. */
public final class CFSounds {
    private CFSounds() {}

    /**
     * Entries are created under the "coasterfins" namespace, so each sound id is that namespace
     * plus the name given to reg.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "coasterfins");

    /**
     * The supplier is stored rather than run, so the SoundEvent is built only when the registry
     * fires, not at class load.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> reg(String name) {
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(CoasterFins.id(name)));
    }

    /**
     * These fields must stay below SOUNDS, because static initializers run in textual order and
     * reg would otherwise see a null register.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BOOST = reg("boost");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPEED = reg("speed");
    public static final DeferredHolder<SoundEvent, SoundEvent> STOP = reg("stop");
    public static final DeferredHolder<SoundEvent, SoundEvent> SENSOR = reg("sensor");
    public static final DeferredHolder<SoundEvent, SoundEvent> BAR_OPEN = reg("bar_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> BAR_CLOSE = reg("bar_close");
    public static final DeferredHolder<SoundEvent, SoundEvent> TARON_STARTER_LAUNCH = reg("taron_starter_launch");
    public static final DeferredHolder<SoundEvent, SoundEvent> HYDRAULIC_LAUNCH = reg("hydraulic_launch");
    public static final DeferredHolder<SoundEvent, SoundEvent> HYDRAULIC_RESET = reg("hydraulic_reset");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLYWHEEL_LAUNCH = reg("flywheel_launch");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLYWHEEL_RESET = reg("flywheel_reset");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRIVE_TIRES = reg("drive_tires");

    /**
     * Must be called during mod construction, before the registry event fires, or none of these
     * sounds are registered.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
