// Stand-in for dev.silvergold.simulatedcoasters.client.track.ChainLiftPreviewParticles (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.client.track;

import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans.SpanPath;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Preview sparks travelling along a span: one every SPACING blocks, moving TRAVEL blocks per tick from start to end. */
public final class ChainLiftPreviewParticles {
    private static final double SPACING = 1.5, TRAVEL = 0.15, LIFT = 0.3;

    private ChainLiftPreviewParticles() {
    }

    public static void spawnSpanAlongPath(Level level, SpanPath path, float partialTick) {
        if (level == null || path == null || path.segments().isEmpty() || !(path.totalLength() > 0)) return;
        double phase = ((level.getGameTime() + partialTick) * TRAVEL) % SPACING;
        for (double arc = phase; arc <= path.totalLength(); arc += SPACING) {
            Vec3 p = CoasterPathGraphSpans.samplePositionAtArcLength(level, path, arc, partialTick);
            if (p != null) level.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y + LIFT, p.z, 0, 0, 0);
        }
    }
}
