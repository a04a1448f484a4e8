/*
 * On each client tick, this finds every coaster cart sub-level, estimates its velocity from last
 * tick's position and classifies the track span it sits on. For each coupled group of carts, only
 * the front cart gets a looping SpanLoopSound, which is started or updated here. Carts that leave
 * a span or stop being lead have their loops faded out. State lives in two weak maps keyed by
 * sub-level: ACTIVE holds the playing sounds and LAST_POS holds last tick's positions. A null
 * level, a pause or a missing container or graph kills every loop at once.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;
import dev.garbetra.coasterfins.logic.AnchorSpanRegistry;
import dev.garbetra.coasterfins.logic.DriveTiresRegistry;
import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.FinSpanRegistry;
import dev.garbetra.coasterfins.logic.SpanController;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3d;

/** Client-side predicted audio: one loop per active lead cart */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class SpanSoundManager {

    /**
     * BOOST plays on boost spans, SPEED on brake spans and DRIVE_TIRES on driving tire segments.
     */
    private enum LoopKind {
        BOOST, SPEED, DRIVE_TIRES
    }

    /**
     * The kind is kept beside the sound so that a cart moving into a different kind of span gets a
     * new instance instead of a retuned one.
     */
    private record Playing(SpanLoopSound instance, LoopKind kind) {}

    /** Weak map: entries vanish when the sub-level is garbage-collected. */
    private static final Map<ClientSubLevel, Playing> ACTIVE = new WeakHashMap<>();
    /** Last frame cart position for approximate world velocity. */
    private static final Map<ClientSubLevel, Vec3> LAST_POS = new WeakHashMap<>();

    /** Squared search distance for the nearest track hit. */
    private static final double SNAP_SQ = 1.5 * 1.5;

    /** Snake cars — squared block distance considered "same group" for lead detection. */
    private static final double COUPLE_DIST_SQ = 4.0 * 4.0;
    /** Velocity similarity tolerance for same-group detection (blocks/tick). */
    private static final double VEL_SIMILAR = 0.15;

    /**
     * vel is the displacement in blocks per tick; speed is its length times 20, in blocks per
     * second.
     */
    private record Active(ClientSubLevel sub, Vec3 pos, Vec3 vel, LoopKind kind, double speed) {}

    private SpanSoundManager() {}

    /**
     * Lead cart = front of its coupled group; only leads play loop audio.
     * Uses velocity when non-zero; otherwise falls back to the lowest identity hash in the group.
     */
    private static boolean isLeadCart(final Active a, final List<Active> all) {
        // Carts within 4 blocks whose velocities differ by at most 0.15 blocks per tick count as
        // one group.
        final double len = a.vel().length();
        // A zero velocity also occurs on the first tick a cart is seen, because it has no previous
        // position yet.
        if (len < 1.0e-4) {
            int minId = System.identityHashCode(a.sub());
            for (final Active b : all) {
                if (b == a) {
                    continue;
                }
                if (a.pos().distanceToSqr(b.pos()) > COUPLE_DIST_SQ) {
                    continue;
                }
                // Here a's velocity is about zero, so this keeps only neighbours that are nearly
                // stationary too.
                if (a.vel().distanceTo(b.vel()) > VEL_SIMILAR) {
                    continue;
                }
                if (System.identityHashCode(b.sub()) < minId) {
                    return false;
                }
            }
            return true;
        }
        // hat is a unit vector along a's direction of travel.
        final Vec3 hat = a.vel().scale(1.0 / len);
        for (final Active b : all) {
            if (b == a) {
                continue;
            }
            if (a.pos().distanceToSqr(b.pos()) > COUPLE_DIST_SQ) {
                continue;
            }
            if (a.vel().distanceTo(b.vel()) > VEL_SIMILAR) {
                continue;
            }
            // Any group member more than 0.05 blocks ahead along hat disqualifies a; for example,
            // with a at x=0 and b at x=-2, both moving +x, a stays lead and b is not.
            if (b.pos().subtract(a.pos()).dot(hat) > 0.05) {
                return false;
            }
        }
        return true;
    }

    @SubscribeEvent
    static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        final ClientLevel level = mc.level;
        // Loops are killed instantly instead of faded, since no level or a paused game means
        // nothing should keep sounding.
        if (level == null || mc.isPaused()) {
            stopAll();
            return;
        }

        // Exceptions are swallowed so that a failure stops only this tick's audio work.
        try {
            tick(mc, level);
        } catch (final Exception ignored) {
            // A torn-down container / stale sub-level must never crash game logic or ticking.
        }
    }

    private static void tick(final Minecraft mc, final ClientLevel level) {
        final CoasterPathGraph graph = CoasterPathGraphLookup.get(level);
        final SubLevelContainer raw = SubLevelContainer.getContainer(level);
        if (!(raw instanceof ClientSubLevelContainer container) || graph == null) {
            stopAll();
            return;
        }

        // Fin span controllers come before anchor span controllers, and loopKindAt returns the
        // first match, so a fin span wins where both cover the same hit.
        final List<SpanController> controllers = new ArrayList<>(FinSpanRegistry.snapshot(level));
        controllers.addAll(AnchorSpanRegistry.snapshot(level));
        // Collect all candidate active carts this frame (pos + velocity), then resolve lead cart per group below.
        final List<Active> actives = new ArrayList<>();

        for (final ClientSubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || !CoasterCartResolve.isCartSubLevel(sub)) {
                continue;
            }
            final Vector3d c = CoasterCartResolve.cartCenterWorld(sub);
            if (c == null || !c.isFinite()) {
                continue;
            }
            final Vec3 pos = new Vec3(c.x, c.y, c.z);
            // put returns the previous position, so the velocity is the distance moved since the
            // last tick.
            final Vec3 prev = LAST_POS.put(sub, pos);
            final Vec3 vel = prev == null ? Vec3.ZERO : pos.subtract(prev);
            final double speed = vel.length() * 20.0;

            final LoopKind kind = loopKindAt(level, graph, controllers, pos);
            if (kind == null) {
                // Such a cart is left out of seen, so the removeIf step below fades out any loop
                // it still has.
                continue; // not in an active span: handled by the reconcile step below
            }
            actives.add(new Active(sub, pos, vel, kind, speed));
        }

        // Lead-cart-only audio: for each coupled group, only the front cart plays its loop.
        final Set<ClientSubLevel> seen = new HashSet<>();
        for (final Active a : actives) {
            if (!isLeadCart(a, actives)) {
                continue;
            }
            seen.add(a.sub());

            final SoundEvent event;
            final float vol;
            // Each kind has a fixed target volume: boost 0.9, drive tires 0.78 and brake 0.55.
            switch (a.kind()) {
                case BOOST -> {
                    event = CFSounds.BOOST.get();
                    vol = 0.9f;
                }
                case DRIVE_TIRES -> {
                    event = CFSounds.DRIVE_TIRES.get();
                    vol = 0.78f;
                }
                default -> {
                    event = CFSounds.SPEED.get();
                    vol = 0.55f;
                }
            }
            final float pitch = pitchFor(a.kind(), a.speed());

            // An existing loop is retuned only while it has the same kind and is neither stopped
            // nor fading; otherwise it fades out and a fresh instance replaces it in ACTIVE.
            final Playing p = ACTIVE.get(a.sub());
            if (p != null && p.kind() == a.kind()
                    && !p.instance().isStopped() && !p.instance().isFadingOut()) {
                p.instance().set(a.pos().x, a.pos().y, a.pos().z, pitch, vol);
            } else {
                if (p != null) {
                    p.instance().fadeOut();
                }
                final SpanLoopSound inst = new SpanLoopSound(event, a.pos().x, a.pos().y, a.pos().z, pitch, vol);
                // The replaced instance is no longer in ACTIVE and finishes on its own, because
                // SpanLoopSound stops itself once its faded volume drops below 0.02.
                mc.getSoundManager().play(inst);
                ACTIVE.put(a.sub(), new Playing(inst, a.kind()));
            }
        }

        // Only lead carts may keep an instance. Fade out and drop every other entry.
        ACTIVE.entrySet().removeIf(e -> {
            if (!seen.contains(e.getKey())) {
                e.getValue().instance().fadeOut();
                return true;
            }
            return false;
        });
    }

    /** Priority: drive tires (if on) > boost/brake when fully active and audible > null. */
    private static LoopKind loopKindAt(final ClientLevel level, final CoasterPathGraph graph,
                                       final List<SpanController> controllers, final Vec3 pos) {
        // Without a track hit within 1.5 blocks of the cart centre, no loop kind applies.
        final CoasterPathTrackFrame.GraphHit hit = CoasterPathTrackFrame.nearestGraphHit(level, graph, pos, SNAP_SQ);
        if (hit == null) {
            return null;
        }
        // Drive tires are checked before any span controller, so a driving, sound-enabled tire
        // segment overrides boost or brake at the same hit.
        for (final DriveTiresBehaviour tires : DriveTiresRegistry.snapshot(level)) {
            if (!tires.isRemoved() && tires.hasSpan() && tires.isSoundEnabled() && tires.isDriving()
                    && tires.matchingSegment(hit) != null) {
                return LoopKind.DRIVE_TIRES;
            }
        }
        for (final SpanController ctrl : controllers) {
            // A controller counts only if it is present, has a span, is force-active and has sound
            // enabled.
            if (ctrl.isRemoved() || !ctrl.hasSpan() || !ctrl.isForceActive() || !ctrl.isSoundEnabled()) {
                continue;
            }
            final FinMode m = ctrl.getMode();
            if (m == FinMode.BOOST && ctrl.matchingSegment(hit) != null) {
                return LoopKind.BOOST;
            }
            // Modes other than BOOST and BRAKE never produce a loop.
            if (m == FinMode.BRAKE && ctrl.matchingSegment(hit) != null) {
                return LoopKind.SPEED;
            }
        }
        return null;
    }

    /** All three channels pitch with speed — boost / brake / drive-tire absolute speed. */
    private static float pitchFor(final LoopKind kind, final double speed) {
        final float base = switch (kind) {
            case BOOST -> 0.5f;
            case SPEED -> 0.55f;
            case DRIVE_TIRES -> 0.72f;
        };
        // Pitch rises by 1 for every 20 blocks per second; a boost cart at 10 blocks per second
        // gets 0.5 + 0.5 = 1.0, and at 40 it reaches 2.5, which is clamped to 2.0.
        return Mth.clamp(base + (float) (speed / 20.0), 0.5f, 2.0f);
    }

    private static void stopAll() {
        // LAST_POS is cleared only when at least one loop was active.
        if (ACTIVE.isEmpty()) {
            return;
        }
        ACTIVE.values().forEach(p -> p.instance().kill());
        ACTIVE.clear();
        LAST_POS.clear();
    }
}
