package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.SubLevelWater;
import dev.garbetra.coasterfins.logic.current.CurrentGraph;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.logic.current.CurrentSegment;
import dev.garbetra.coasterfins.logic.current.SegmentKind;
import dev.garbetra.coasterfins.registry.CFParticles;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Ambient water-flow particles that show players where the current runs.
 *
 * <p>There are two sources:</p>
 * <ol>
 *   <li><b>Path</b> — particles that drift along every non-lift segment,
 *       spawned across the segment's width with a small spread. The rate is
 *       driven by cruise speed, so a gentle current reads calm and a fast one
 *       as a sheet of foam.</li>
 *   <li><b>Sub-levels</b> — a few particles around each nearby hull that sits
 *       in water on a current, drifting along the flow.</li>
 * </ol>
 *
 * <p>Nothing is spawned while the local player has the path editor open.</p>
 */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class CurrentParticles {

    private CurrentParticles() {}

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.isPaused() || mc.player == null) {
            return;
        }
        // The path editor shows the path itself; no foam while it is open.
        if (CurrentPathEditor.localPlayerEditing()) {
            return;
        }
        CurrentGraph graph = CurrentPaths.clientGraph();
        // Returning here also skips the hull particles below.
        if (graph.isEmpty()) {
            return;
        }

        RandomSource rng = level.random;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        Vec3 cam = mc.player.position();
        long time = level.getGameTime();

        for (CurrentSegment s : graph.segments()) {
            // Lift segments get no foam.
            if (s.kind == SegmentKind.LIFT) {
                continue;
            }
            List<Vec3> pts = graph.sample(s);
            if (pts.size() < 2) {
                continue;
            }
            // Fast currents foam; gentle ones don't. Speed 4 is the reference.
            double speedF = Mth.clamp(s.cruiseSpeed / 4.0, 0.06, 2.4);
            int period = Mth.clamp((int) Math.round(9 / Math.max(0.28, speedF)), 3, 18);

            for (int i = 0; i < pts.size(); i++) {
                // Sample i fires when (3i + time) is divisible by period. This staggers
                // neighbouring samples across ticks.
                if (((i * 3 + (int) time) % period) != 0) {
                    continue;
                }
                Vec3 p = pts.get(i);
                if (p.distanceToSqr(cam) > 40.0 * 40.0) {
                    continue;
                }

                // Fraction 0..1 along the samples. pts.size() is at least 2 here, so the divisor
                // is never zero.
                double t = (double) i / (pts.size() - 1);
                Vec3 tan = graph.tangentAt(s, t);
                Vec3 side = graph.sideAt(s, t);
                if (tan.lengthSqr() < 1.0E-12) {
                    continue;
                }
                tan = tan.normalize();

                double w = graph.widthAt(s, t);
                // Drift speed grows with cruise speed. Cruise 4 gives 0.046 per tick.
                double sp = 0.018 + s.cruiseSpeed * 0.007;
                // The fractional part of the expected count is spawned as a chance. Example: w = 3
                // and speedF = 1 give 0.84, so one particle 84% of the time. The count is capped
                // at 5.
                double expect = w * 0.28 * speedF;
                int spawn = (int) expect;
                if (rng.nextDouble() < expect - spawn) {
                    spawn++;
                }
                if (spawn <= 0) {
                    continue;
                }
                spawn = Math.min(spawn, 5);

                for (int k = 0; k < spawn; k++) {
                    // Spread over the full ±w across the flow and ±0.10 along it.
                    double across = (rng.nextDouble() * 2.0 - 1.0) * w;
                    double along = (rng.nextDouble() - 0.5) * 0.20;
                    Vec3 pos = p.add(side.scale(across)).add(tan.scale(along))
                            .add(0, rng.nextDouble() * 0.04, 0);
                    // Particles land only in water blocks, so the foam never hovers over land.
                    if (!waterAt(level, cursor, pos)) {
                        continue;
                    }

                    // A little sideways drift so the particles don't move in lockstep.
                    double drift = (rng.nextDouble() - 0.5) * 0.010;
                    level.addParticle(CFParticles.WATER_FLOW.get(),
                            pos.x, pos.y, pos.z,
                            tan.x * sp + side.x * drift,
                            0.002,
                            tan.z * sp + side.z * drift);
                }
            }
        }

        // ---- sub-levels: a slow drift along whatever path they sit on ----
        ClientSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved()) continue;
            Vec3 c = SubLevelWater.worldCenter(sub);
            if (c == null || c.distanceToSqr(cam) > 40.0 * 40.0) continue;
            // Only hulls touching water get a wake.
            if (!SubLevelWater.hullTouchesWater(level, sub, c)) continue;

            CurrentGraph.Hit hit = graph.nearestOnPath(c);
            // A hull counts as on the flow only within the path's width at its nearest point.
            double tube = hit == null ? 0 : graph.widthAt(hit.segment(), hit.t());
            if (hit == null || hit.distance() > tube) continue;     // not on a flow
            Vec3 tan = hit.tangent();
            if (tan.lengthSqr() < 1.0E-12) continue;
            tan = tan.normalize();
            Vec3 side = graph.sideAt(hit.segment(), hit.t());

            double speedF = Mth.clamp(hit.segment().cruiseSpeed / 4.0, 0.06, 2.4);
            // Per-tick chance is 0.18 × speedF, so 18% at cruise 4 and about 43% at the 2.4 cap.
            if (rng.nextDouble() > 0.18 * speedF) continue;

            // Offset across the flow by up to half the width either side.
            double off = (rng.nextDouble() - 0.5) * tube;
            Vec3 p = c.add(side.scale(off)).add(0, rng.nextDouble() * 0.04, 0);
            double sp = 0.012 + hit.segment().cruiseSpeed * 0.004;
            level.addParticle(CFParticles.WATER_FLOW.get(),
                    p.x, p.y, p.z, tan.x * sp, 0.003, tan.z * sp);
        }
    }

    /**
     * Whether the block at {@code p} holds water. Source and flowing blocks
     * both count.
     */
    private static boolean waterAt(ClientLevel level, BlockPos.MutableBlockPos cursor, Vec3 p) {
        // The shared cursor is reset on every call, so no new BlockPos is made per particle.
        FluidState fluid = level.getFluidState(cursor.set(p.x, p.y, p.z));
        return !fluid.isEmpty() && fluid.is(FluidTags.WATER);
    }

}
