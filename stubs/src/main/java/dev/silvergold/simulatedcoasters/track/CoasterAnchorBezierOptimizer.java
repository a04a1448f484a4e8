// Stand-in for dev.silvergold.simulatedcoasters.track.CoasterAnchorBezierOptimizer (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import net.minecraft.world.phys.Vec3;

/** Curve radius rules for built curves: the tightest bend (sampled curvature) must keep MIN_RADIUS. */
public final class CoasterAnchorBezierOptimizer {
    public static final double MIN_RADIUS = 3.0;

    private CoasterAnchorBezierOptimizer() {
    }

    /** Smallest radius of curvature along the curve (infinite for a straight one). */
    public static double minRadius(BezierConnection bc) {
        Vec3 p0 = bc.starts.getFirst(), p3 = bc.starts.getSecond(), p1 = p0.add(bc.axes.getFirst()), p2 = p3.add(bc.axes.getSecond());
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i <= 32; i++) {
            double t = i / 32.0, u = 1 - t;
            Vec3 d1 = p1.subtract(p0).scale(3 * u * u).add(p2.subtract(p1).scale(6 * u * t)).add(p3.subtract(p2).scale(3 * t * t));
            Vec3 d2 = p2.subtract(p1.scale(2)).add(p0).scale(6 * u).add(p3.subtract(p2.scale(2)).add(p1).scale(6 * t));
            double speed = d1.length();
            if (speed < 1e-9) return 0;
            double k = d1.cross(d2).length() / (speed * speed * speed);
            if (k > 1e-12) min = Math.min(min, 1 / k);
        }
        return min;
    }

    public static boolean isBuiltPlacementCurveValid(BezierConnection bc) {
        return bc != null && Double.isFinite(bc.getLength()) && minRadius(bc) >= MIN_RADIUS;
    }

    /** With Alt held the optimizer is skipped: the curve as built must keep the radius. */
    public static boolean meetsAltSuppressMinCurveRadius(BezierConnection bc) {
        return bc != null && minRadius(bc) >= MIN_RADIUS;
    }

    /** The curve with its handles set to these lengths keeps the radius. */
    public static boolean meetsMinCurveRadiusWithHandleLengths(BezierConnection bc, double h0, double h1) {
        return bc != null && minRadius(withLengths(bc, h0, h1)) >= MIN_RADIUS;
    }

    static BezierConnection withLengths(BezierConnection bc, double h0, double h1) {
        return new BezierConnection(bc.bePositions, bc.starts,
                net.createmod.catnip.data.Couple.create(bc.axes.getFirst().normalize().scale(h0), bc.axes.getSecond().normalize().scale(h1)));
    }

    /** Tries other handle lengths until the radius holds; the curve unchanged when none does. */
    public static BezierConnection optimize(BezierConnection bc) {
        double h0 = bc.axes.getFirst().length(), h1 = bc.axes.getSecond().length();
        for (double f : new double[] {1, 1.25, 0.8, 1.5, 0.6, 1.75}) {
            if (meetsMinCurveRadiusWithHandleLengths(bc, h0 * f, h1 * f)) return withLengths(bc, h0 * f, h1 * f);
        }
        return bc;
    }
}
