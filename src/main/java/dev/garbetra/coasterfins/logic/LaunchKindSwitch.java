package dev.garbetra.coasterfins.logic;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;
import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;
import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Converts one transverse span between the four launch component families while
 * preserving the span itself and the settable parameters the families share. The
 * track-control fin carries the most settings, so converting to it keeps everything
 * and converting from it keeps only what the target supports.
 *
 * Mapping:
 *   - HYDRAULIC <-> FLYWHEEL: strength, sound, particles. Mode is fixed to BOOST,
 *     animation and delay are off.
 *   - TRACK_CONTROL <-> HYDRAULIC/FLYWHEEL: strength, sound, particles kept; the
 *     fin's mode/animation/delay are dropped on the target side.
 *   - TRACK_CONTROL <-> DRIVE_TIRES: sound and particles kept only; strength, mode,
 *     animation and delay are dropped (drive tires have a fixed strength).
 */
public final class LaunchKindSwitch {

    private LaunchKindSwitch() {
    }

    /**
     * A launch component's settable parameters. Fields a given family lacks hold
     * fixed placeholder values: drive tires report strength 50, cylinder/flywheel/tires
     * report BOOST with animation and delay off.
     */
    public record Snapshot(LaunchKind kind, int strength, FinMode mode,
                           boolean sound, boolean particles,
                           boolean animation, boolean delay) {

        /** Baseline parameters for a component that has no previous settings. */
        public static Snapshot defaults(LaunchKind kind) {
            return new Snapshot(kind, 50, FinMode.BOOST, true, true, false, false);
        }
    }

    /** The component kind on {@code pos}, or {@code null} if it carries none. */
    public static LaunchKind detect(Level level, BlockPos pos) {
        // Probe order is hydraulic, flywheel, drive tires, then fin. If spans sit on several
        // behaviours, the first one in this order wins. copySpan uses the same order, so the span
        // and the kind come from the same component.
        var hydraulic = BlockEntityBehaviour.get(level, pos, HydraulicLaunchBehaviour.TYPE);
        if (hydraulic != null && hydraulic.hasSpan()) {
            return LaunchKind.HYDRAULIC;
        }
        var flywheel = BlockEntityBehaviour.get(level, pos, FlywheelLaunchBehaviour.TYPE);
        if (flywheel != null && flywheel.hasSpan()) {
            return LaunchKind.FLYWHEEL;
        }
        var tires = BlockEntityBehaviour.get(level, pos, DriveTiresBehaviour.TYPE);
        if (tires != null && tires.hasSpan()) {
            return LaunchKind.DRIVE_TIRES;
        }
        var fin = BlockEntityBehaviour.get(level, pos, AnchorSpanBehaviour.TYPE);
        if (fin != null && fin.hasSpan()) {
            return LaunchKind.TRACK_CONTROL;
        }
        return null;
    }

    /** Snapshot of the component's parameters, or {@code null} if it carries none. */
    public static Snapshot read(Level level, BlockPos pos) {
        LaunchKind kind = detect(level, pos);
        if (kind == null) {
            return null;
        }
        return switch (kind) {
            case TRACK_CONTROL -> {
                var b = BlockEntityBehaviour.get(level, pos, AnchorSpanBehaviour.TYPE);
                // A null behaviour here makes read return null, which bindSpan treats as having no
                // previous component.
                yield b == null ? null : new Snapshot(kind, b.getStrengthValue(), b.getMode(),
                        b.isSoundEnabled(), b.areParticlesEnabled(), b.isRaiseAnimationEnabled(), b.isRaiseDelayEnabled());
            }
            case HYDRAULIC -> {
                var b = BlockEntityBehaviour.get(level, pos, HydraulicLaunchBehaviour.TYPE);
                yield b == null ? null : new Snapshot(kind, b.getStrengthValue(), FinMode.BOOST,
                        b.isSoundEnabled(), b.areParticlesEnabled(), false, false);
            }
            case FLYWHEEL -> {
                var b = BlockEntityBehaviour.get(level, pos, FlywheelLaunchBehaviour.TYPE);
                yield b == null ? null : new Snapshot(kind, b.getStrengthValue(), FinMode.BOOST,
                        b.isSoundEnabled(), b.areParticlesEnabled(), false, false);
            }
            // Drive tires have a fixed strength, so strength is not a transferable
            // parameter; carry only sound/particles (apply ignores the rest).
            case DRIVE_TIRES -> {
                var b = BlockEntityBehaviour.get(level, pos, DriveTiresBehaviour.TYPE);
                // 50 matches the strength in Snapshot.defaults, so a tires snapshot looks like a
                // fresh default for strength.
                yield b == null ? null : new Snapshot(kind, 50, FinMode.BOOST,
                        b.isSoundEnabled(), b.areParticlesEnabled(), false, false);
            }
        };
    }

    /** The copied span of whatever component is on {@code pos}, or empty. */
    public static List<FinSpanSegment> copySpan(Level level, BlockPos pos) {
        // Same probe order as detect, so the copied span belongs to the component that detect
        // reports.
        var hydraulic = BlockEntityBehaviour.get(level, pos, HydraulicLaunchBehaviour.TYPE);
        if (hydraulic != null && hydraulic.hasSpan()) {
            // List.copyOf gives an unmodifiable list and throws if the behaviour's list holds a
            // null element.
            return List.copyOf(hydraulic.getSpanSegments());
        }
        var flywheel = BlockEntityBehaviour.get(level, pos, FlywheelLaunchBehaviour.TYPE);
        if (flywheel != null && flywheel.hasSpan()) {
            return List.copyOf(flywheel.getSpanSegments());
        }
        var tires = BlockEntityBehaviour.get(level, pos, DriveTiresBehaviour.TYPE);
        if (tires != null && tires.hasSpan()) {
            return List.copyOf(tires.getSpanSegments());
        }
        var fin = BlockEntityBehaviour.get(level, pos, AnchorSpanBehaviour.TYPE);
        if (fin != null && fin.hasSpan()) {
            return List.copyOf(fin.getSpanSegments());
        }
        return List.of();
    }

    /**
     * Bind a fresh scanned span onto the controller at {@code pos} as the given
     * component, seeding its parameters from the component currently there, or
     * with defaults if there is none.
     */
    public static boolean bindSpan(Level level, BlockPos pos, List<FinSpanSegment> span,
                                   LaunchKind kind, ServerPlayer actor) {
        // Rejected before anything is read, so a failed bind changes nothing.
        if (span == null || span.isEmpty() || kind == null) {
            return false;
        }
        Snapshot old = read(level, pos);
        // Only the kind is replaced. A fin with strength 80 bound as HYDRAULIC keeps strength 80
        // and carries its mode, which apply then drops.
        Snapshot snap = old == null
                ? Snapshot.defaults(kind)
                : new Snapshot(kind, old.strength(), old.mode(), old.sound(), old.particles(),
                old.animation(), old.delay());
        return apply(level, pos, snap, span, actor, true);
    }

    /**
     * Write the chosen settings onto the component at {@code pos}, keeping the span
     * that is currently bound there.
     */
    public static boolean applySettings(Level level, BlockPos pos, Snapshot snap, ServerPlayer actor) {
        // With no new span and fresh false, the span is rewritten only when the kind changes,
        // using the span already bound there.
        return apply(level, pos, snap, null, actor, false);
    }

    /**
     * Core mutator. Sets the component to {@code snap.kind()}, keeps the current
     * span unless {@code newSpan} is given (a fresh bind), and sets every parameter
     * the target supports while dropping the rest. {@code actor} is passed on when a
     * drive shaft is ensured for the target.
     */
    private static boolean apply(Level level, BlockPos pos, Snapshot snap, List<FinSpanSegment> newSpan,
                                 ServerPlayer actor, boolean fresh) {
        if (snap == null || snap.kind() == null) {
            return false;
        }
        // The current span is copied before any setSpan, so it is captured from the component that
        // is there now.
        List<FinSpanSegment> span = newSpan != null ? newSpan : copySpan(level, pos);
        // An empty span means there is no component and none is given; nothing is written and the
        // result is false.
        if (span.isEmpty()) {
            return false;
        }

        // previous is null when nothing is bound, which always counts as a kind change.
        LaunchKind previous = detect(level, pos);
        boolean kindChanged = previous != snap.kind();
        // A fresh span must reach the target even when the kind does not change.
        boolean setSpan = kindChanged || fresh;

        return switch (snap.kind()) {
            case TRACK_CONTROL -> {
                // The fin carries all parameters and drives no shaft, so any drive
                // shaft on the anchor is cleared.
                var b = BlockEntityBehaviour.get(level, pos, AnchorSpanBehaviour.TYPE);
                if (b == null) {
                    yield false;
                }
                if (setSpan) {
                    b.setSpan(span);
                }
                // This runs on every apply to a fin, including settings-only updates, so a drive
                // shaft never stays under a fin.
                clearDriveShaft(level, pos);
                b.setStrengthValue(snap.strength());
                b.setMode(snap.mode());
                b.setSoundEnabled(snap.sound());
                b.setParticlesEnabled(snap.particles());
                b.setAnimationEnabled(snap.animation());
                b.setDelayEnabled(snap.delay());
                yield true;
            }
            case HYDRAULIC -> {
                var b = BlockEntityBehaviour.get(level, pos, HydraulicLaunchBehaviour.TYPE);
                if (b == null) {
                    yield false;
                }
                if (setSpan) {
                    b.setSpan(span);
                    // The shaft is ensured only when the span is written. Settings-only updates
                    // leave any existing shaft alone.
                    b.ensureDriveShaft(actor);
                }
                b.setStrengthValue(snap.strength());
                b.setSoundEnabled(snap.sound());
                b.setParticlesEnabled(snap.particles());
                // mode/anim/delay have no equivalent here and are dropped.
                yield true;
            }
            case FLYWHEEL -> {
                var b = BlockEntityBehaviour.get(level, pos, FlywheelLaunchBehaviour.TYPE);
                if (b == null) {
                    yield false;
                }
                if (setSpan) {
                    b.setSpan(span);
                    b.ensureDriveShaft(actor);
                }
                b.setStrengthValue(snap.strength());
                b.setSoundEnabled(snap.sound());
                b.setParticlesEnabled(snap.particles());
                yield true;
            }
            // Drive tires have a fixed strength: strength, mode, anim and delay are
            // all dropped; only sound/particles carry over.
            case DRIVE_TIRES -> {
                var b = BlockEntityBehaviour.get(level, pos, DriveTiresBehaviour.TYPE);
                if (b == null) {
                    yield false;
                }
                if (setSpan) {
                    b.setSpan(span);
                    b.ensureDriveShaft(actor);
                }
                // snap.strength() is ignored here, whatever value it holds.
                b.setSoundEnabled(snap.sound());
                b.setParticlesEnabled(snap.particles());
                yield true;
            }
        };
    }

    /** Removes the anchor's chain-lift drive shaft, if it has one. */
    private static void clearDriveShaft(Level level, BlockPos pos) {
        // If the position holds no anchor block entity, this does nothing.
        if (level.getBlockEntity(pos) instanceof CoasterAnchorpointBlockEntity anchor) {
            if (!anchor.hasChainLiftShaft()) {
                return;
            }
            try {
                // Any exception is swallowed, and the shaft may then remain.
                anchor.clearChainLiftShaft();
            } catch (Exception ignored) {
                // Best-effort cleanup; the conversion itself must not abort on it.
            }
        }
    }

}
