/*
 * Drives the scroll phase of a loose chain lift from the speed of carts riding its span. A caller
 * first stages an anchor and span with prepare on the current thread, and tickPhase then consumes
 * that entry and advances a per-anchor phase kept in the range 0..1. Speed comes from cart
 * velocities that refreshCartVelocities estimates from position changes between frames, and it is
 * computed once per frame time for all anchors. The per-anchor and per-cart state sits in
 * weak-keyed maps, so entries do not keep anchors or sublevels alive.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.LooseChain;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftDriveDirection;
import dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftSpanQuery;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LooseChainVisual {
    /**
     * Squared snap radius: a cart whose centre is more than 1.5 blocks from the path graph is
     * ignored.
     */
    private static final double SNAP_SQ = 1.5 * 1.5;

    /**
     * Largest step, in seconds (5 ticks), that still advances the phase or yields a velocity.
     * Longer gaps are treated as a discontinuity.
     */
    private static final double MAX_DT_SECONDS = 0.25;
    private record Pending(CoasterAnchorpointBlockEntity anchor, CoasterPathGraphSpans.SpanPath path) {}
    /**
     * Holds the staged anchor and span per thread between prepare and tickPhase.
     */
    private static final ThreadLocal<Pending> PENDING = new ThreadLocal<>();

    private static final class Phase { double value; double lastTime = Double.NaN; }
    private static final Map<CoasterAnchorpointBlockEntity, Phase> PHASE = new WeakHashMap<>();

    private static final class CartSample { Vec3 pos = Vec3.ZERO; double time = Double.NaN; Vec3 vel = Vec3.ZERO; }
    private static final Map<ClientSubLevel, CartSample> CARTS = new WeakHashMap<>();
    /**
     * Frame time of the last velocity refresh, shared by all anchors.
     */
    private static double lastVelRefresh = Double.NaN;

    private LooseChainVisual() {}

    public static void prepare(CoasterAnchorpointBlockEntity anchor, CoasterPathGraphSpans.SpanPath path) {
        // A null or non-loose anchor clears any stale entry, so a later tickPhase returns 0.
        if (anchor == null || path == null || !LooseChain.isLoose(anchor)) { PENDING.remove(); return; }
        PENDING.set(new Pending(anchor, path));
    }

    public static boolean hasPending() { return PENDING.get() != null; }

    public static float tickPhase(Level level, float partialTick) {
        Pending pending = PENDING.get();
        // Cleared right away, so each prepare feeds at most one tickPhase call.
        PENDING.remove();

        if (pending == null || level == null) return 0f;
        try {
            Minecraft mc = Minecraft.getInstance();
            double now = level.getGameTime() + partialTick;
            Phase phase = PHASE.computeIfAbsent(pending.anchor(), a -> new Phase());

            // While paused, the stored phase is returned unchanged and lastTime is not moved.
            if (mc.isPaused()) return wrap(phase.value);
            double speed = cartSignedBlocksPerSecond(pending.path(), level, partialTick);
            if (!Double.isNaN(phase.lastTime)) {
                // Game ticks are converted to seconds at 20 per second. Example: one tick at -4
                // blocks/s moves the phase by -4 × 0.05 / 0.625 = -0.32, so one full cycle passes
                // every 0.625 blocks of travel.
                double dt = (now - phase.lastTime) / 20.0;
                if (dt > 0.0 && dt <= MAX_DT_SECONDS) phase.value += (speed * dt) / 0.625;
            }
            phase.lastTime = now;
            // Continuing the example, 0.1 - 0.32 = -0.22 wraps to 0.78.
            phase.value -= Math.floor(phase.value);
            return wrap(phase.value);
        } catch (Exception e) {
            return 0f;
        }
    }

    private static float wrap(double phase) {
        return (float) (phase - Math.floor(phase));
    }

    private static double cartSignedBlocksPerSecond(CoasterPathGraphSpans.SpanPath path, Level level, float partialTick) {
        if (!(level instanceof ClientLevel client)) return 0.0;
        // Refreshed first, so the samples read below belong to this frame.
        refreshCartVelocities(client, partialTick);

        SubLevelContainer rawContainer = SubLevelContainer.getContainer(client);
        if (!(rawContainer instanceof ClientSubLevelContainer container)) return 0.0;
        CoasterPathGraph graph = CoasterPathGraphLookup.get(client);
        if (graph == null) return 0.0;

        Vec3 spanDir = ChainLiftDriveDirection.spanTraversalDirection(client, path, partialTick);
        // A missing or near-zero span direction gives speed 0.
        if (spanDir == null || spanDir.lengthSqr() < 1.0e-12) return 0.0;
        // Pick the cart on this span moving fastest along it.
        double bestAbs = 0.0;
        double best = 0.0;
        for (ClientSubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || !CoasterCartResolve.isCartSubLevel(sub)) continue;
            CartSample sample = CARTS.get(sub);
            // Carts with no sample yet, or slower than 1e-4 blocks/s, are skipped.
            if (sample == null || sample.vel.lengthSqr() < 1.0e-8) continue;
            var c = CoasterCartResolve.cartCenterWorld(sub);
            if (c == null || !c.isFinite()) continue;
            CoasterPathTrackFrame.GraphHit hit = CoasterPathTrackFrame.nearestGraphHit(client, graph,
                    new Vec3(c.x, c.y, c.z), SNAP_SQ);
            if (hit == null || !ChainLiftSpanQuery.graphHitOnSpan(path, hit)) continue;
            double along = sample.vel.dot(spanDir);
            double abs = Math.abs(along);
            if (abs > bestAbs) { bestAbs = abs; best = along; }
        }

        // The sign is negated, so a cart moving along spanDir at 4 blocks/s yields -4.
        return -best;
    }

    private static void refreshCartVelocities(ClientLevel level, float partialTick) {
        double now = level.getGameTime() + partialTick;
        // Runs only once per frame time, even though every anchor calls it.
        if (now == lastVelRefresh) return;
        lastVelRefresh = now;
        SubLevelContainer rawContainer = SubLevelContainer.getContainer(level);
        if (!(rawContainer instanceof ClientSubLevelContainer container)) return;
        Minecraft mc = Minecraft.getInstance();
        for (ClientSubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || !CoasterCartResolve.isCartSubLevel(sub)) continue;
            var c = CoasterCartResolve.cartCenterWorld(sub);
            if (c == null || !c.isFinite()) continue;
            Vec3 pos = new Vec3(c.x, c.y, c.z);
            CartSample sample = CARTS.computeIfAbsent(sub, s -> new CartSample());
            // The first sample, or any sample taken while paused, only records the position and
            // keeps the previous velocity.
            if (mc.isPaused() || Double.isNaN(sample.time)) { sample.pos = pos; sample.time = now; continue; }
            double dt = (now - sample.time) / 20.0;
            // Example: 0.5 blocks moved over 2 ticks (0.1 s) gives 5 blocks/s. Steps of 0.0001 s
            // or less keep the old velocity, and steps over 0.25 s reset it to zero.
            if (dt > 0.0001 && dt <= MAX_DT_SECONDS) sample.vel = pos.subtract(sample.pos).scale(1.0 / dt);
            else if (dt > MAX_DT_SECONDS) sample.vel = Vec3.ZERO;
            sample.pos = pos;
            sample.time = now;
        }
    }
}
