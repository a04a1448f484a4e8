package dev.garbetra.coasterfins.logic.current;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Граф каналов течения: маркеры и соединяющие их Безье-сегменты.
 * Все публичные методы синхронизированы.
 */
public final class CurrentGraph {

    public static final int SAMPLES = 24;

    /**
     * Insertion order matters: smoothJunction and previewHandle take the first two neighbours in
     * segment order, and write() saves entries in this order.
     */
    private final Map<UUID, CurrentMarker> markers = new LinkedHashMap<>();
    private final Map<UUID, CurrentSegment> segments = new LinkedHashMap<>();

    /**
     * Returns a copy, so callers can iterate without holding the lock while the graph changes.
     */
    public synchronized List<CurrentMarker> markers() { return new ArrayList<>(markers.values()); }
    public synchronized List<CurrentSegment> segments() { return new ArrayList<>(segments.values()); }
    public synchronized CurrentMarker marker(UUID id) { return markers.get(id); }
    public synchronized CurrentSegment segment(UUID id) { return segments.get(id); }
    /**
     * Only markers are checked, so a graph with markers and no segments is not empty.
     */
    public synchronized boolean isEmpty() { return markers.isEmpty(); }

    public synchronized CurrentMarker addMarker(Vec3 pos) {
        return addMarker(pos, false);
    }

    /** Добавить маркер с заданным флагом {@code airOk}. */
    public synchronized CurrentMarker addMarker(Vec3 pos, boolean airOk) {
        CurrentMarker m = new CurrentMarker(UUID.randomUUID(), pos);
        m.airOk = airOk;
        markers.put(m.id, m);
        return m;
    }

    public synchronized void putMarker(CurrentMarker m) { markers.put(m.id, m); }

    /** Связать два маркера. Пара маркеров ведёт не больше одного канала: для уже
     *  связанной пары возвращается существующий канал того же типа, иначе null.
     *  null и для совпадающих или неизвестных маркеров. */
    public synchronized CurrentSegment connect(UUID from, UUID to) {
        return connect(from, to, SegmentKind.CURRENT);
    }

    public synchronized CurrentSegment connect(UUID from, UUID to, SegmentKind kind) {
        CurrentMarker a = markers.get(from);
        CurrentMarker b = markers.get(to);
        if (a == null || b == null || from.equals(to)) {
            return null;
        }
        CurrentSegment existing = linkBetween(from, to);
        if (existing != null) {
            // A pair already linked by a channel of another kind gets null, never a second
            // channel.
            return existing.kind == kind ? existing : null;
        }
        CurrentSegment seg = CurrentSegment.connect(a, b, kind);
        segments.put(seg.id, seg);
        // Both ends are smoothed after the put, so the new segment counts as a neighbour and its
        // fromPlus/toPlus get set by relockSides.
        smoothJunction(from);
        smoothJunction(to);
        return seg;
    }

    /** Первый канал между двумя маркерами в любом направлении, или null. */
    public synchronized CurrentSegment linkBetween(UUID from, UUID to) {
        for (CurrentSegment s : segments.values()) {
            if ((s.from.equals(from) && s.to.equals(to))
                    || (s.from.equals(to) && s.to.equals(from))) {
                return s;
            }
        }
        return null;
    }

    /** Примыкает ли к маркеру какой-либо канал, кроме {@code exceptSeg}. */
    public synchronized boolean hasOtherSegment(UUID markerId, UUID exceptSeg) {
        for (CurrentSegment s : segments.values()) {
            if (s.id.equals(exceptSeg)) continue;
            if (s.from.equals(markerId) || s.to.equals(markerId)) return true;
        }
        return false;
    }

    /** Есть ли канал типа CURRENT, примыкающий к {@code markerId}. */
    public synchronized boolean hasCurrentIncident(UUID markerId) {
        for (CurrentSegment s : segments.values()) {
            if (s.kind == SegmentKind.CURRENT
                    && (s.from.equals(markerId) || s.to.equals(markerId))) return true;
        }
        return false;
    }

    public synchronized boolean hasLiftIncident(UUID markerId) {
        for (CurrentSegment s : segments.values()) {
            if (s.kind == SegmentKind.LIFT
                    && (s.from.equals(markerId) || s.to.equals(markerId))) return true;
        }
        return false;
    }

    // --- плавный переход в стыке -------------------------------------------------

    /** Пересчитать касательную в {@code markerId} по соседям: у тупика она смотрит
     *  на единственного соседа, иначе идёт вдоль линии между первыми двумя соседями.
     *  Длины ручек — треть расстояния до соседа на соответствующей стороне, в пределах
     *  [0.25, 8]. После этого стороны примыкающих каналов перепривязываются. */
    public synchronized void smoothJunction(UUID markerId) {
        CurrentMarker m = markers.get(markerId);
        if (m == null) {
            return;
        }
        List<CurrentMarker> nbs = new ArrayList<>();
        for (CurrentSegment s : segments.values()) {
            if (s.from.equals(markerId)) {
                CurrentMarker o = markers.get(s.to);
                if (o != null) nbs.add(o);
            } else if (s.to.equals(markerId)) {
                CurrentMarker o = markers.get(s.from);
                if (o != null) nbs.add(o);
            }
        }
        if (nbs.isEmpty()) return;

        if (nbs.size() == 1) {
            // Тупик: касательная смотрит прямо на соседа.
            CurrentMarker o = nbs.get(0);
            Vec3 d = o.pos.subtract(m.pos);
            // A neighbour at the same spot leaves the heading and handle lengths unchanged and
            // skips relockSides.
            if (d.lengthSqr() < 1.0e-12) return;
            m.heading = d.normalize();
            // Example: a neighbour 12 away gives 4, one 30 away gives 10 clamped to 8, and one 0.5
            // away gives 0.167 raised to 0.25.
            m.plusLen = Mth.clamp(d.length() / 3.0, 0.25, 8.0);
            // The unused side keeps its length but is never shorter than 0.25.
            m.minusLen = Math.max(m.minusLen, 0.25);
        } else {
            // Проходной: heading вдоль линии n0→n1, длина ручки — треть расстояния
            // до соседа на этой стороне.
            CurrentMarker n0 = nbs.get(0), n1 = nbs.get(1);
            // Only the first two neighbours shape the heading; a third or later neighbour is
            // ignored here but still gets its side relocked.
            Vec3 through = n1.pos.subtract(n0.pos);
            if (through.lengthSqr() < 1.0e-12) return;
            m.heading = through.normalize();
            double d0 = m.pos.distanceTo(n0.pos);
            double d1 = m.pos.distanceTo(n1.pos);
            // A neighbour exactly perpendicular to the heading counts as the plus side.
            boolean n1Plus = m.heading.dot(n1.pos.subtract(m.pos)) >= 0;
            if (n1Plus) {
                m.plusLen = Mth.clamp(d1 / 3.0, 0.25, 8.0);
                m.minusLen = Mth.clamp(d0 / 3.0, 0.25, 8.0);
            } else {
                m.plusLen = Mth.clamp(d0 / 3.0, 0.25, 8.0);
                m.minusLen = Mth.clamp(d1 / 3.0, 0.25, 8.0);
            }
        }
        relockSides(markerId);
    }

    /** Для каждого канала, примыкающего к {@code markerId}, отметить, с какой стороны
     *  касательной маркера ({@code +heading} или {@code -heading}) лежит его другой конец. */
    private void relockSides(UUID markerId) {
        CurrentMarker m = markers.get(markerId);
        // Without a heading there is no side to lock, so the flags keep their old values.
        if (m == null || !m.hasHeading()) return;
        for (CurrentSegment s : segments.values()) {
            if (s.from.equals(markerId)) {
                CurrentMarker o = markers.get(s.to);
                // Uses the same ">= 0 is plus" rule as smoothJunction and previewHandle.
                if (o != null) s.fromPlus = m.heading.dot(o.pos.subtract(m.pos)) >= 0;
            } else if (s.to.equals(markerId)) {
                CurrentMarker o = markers.get(s.from);
                if (o != null) s.toPlus = m.heading.dot(o.pos.subtract(m.pos)) >= 0;
            }
        }
    }

    /** Средняя ширина каналов, примыкающих к маркеру, или 2,0 по умолчанию. */
    public synchronized double markerWidth(UUID markerId) {
        double sum = 0;
        int n = 0;
        for (CurrentSegment s : segments.values()) {
            if (s.from.equals(markerId) || s.to.equals(markerId)) {
                sum += s.width;
                n++;
            }
        }
        // With no incident channels the width falls back to 2.0.
        return n == 0 ? 2.0 : sum / n;
    }

    /** Ширина вдоль канала: smoothstep между {@code markerWidth} его концов. */
    public synchronized double widthAt(CurrentSegment seg, double t) {
        double wa = markerWidth(seg.from);
        double wb = markerWidth(seg.to);
        t = t < 0 ? 0 : t > 1 ? 1 : t;
        // Smoothstep 3t² − 2t³. Example: wa = 2, wb = 4, t = 0.25 gives s = 0.15625 and width
        // 2.3125; t = 0.5 gives 3.
        double s = t * t * (3 - 2 * t);
        return wa + (wb - wa) * s;
    }

    public synchronized void putSegment(CurrentSegment s) { segments.put(s.id, s); }

    /** Удалить маркер и каналы, к нему примыкающие. */
    public synchronized boolean deleteMarker(UUID id) {
        if (markers.remove(id) == null) return false;
        // Neighbours of the removed marker are not re-smoothed, so their headings still reflect
        // the deleted channels.
        segments.values().removeIf(s -> s.from.equals(id) || s.to.equals(id));
        return true;
    }

    public synchronized boolean deleteSegment(UUID id) {
        return segments.remove(id) != null;
    }

    // --- picking ---------------------------------------------------------------------

    /** Маркер, ближайший к лучу из {@code origin} по {@code look} (до 64 блоков вдоль луча)
     *  и не дальше {@code maxDist} от него. */
    public synchronized CurrentMarker nearestMarker(Vec3 origin, Vec3 look, double maxDist) {
        CurrentMarker best = null;
        // Starting at maxDist means a marker must be strictly closer than maxDist to be picked.
        double bestD = maxDist;
        // With a zero look vector, along is 0 for every marker, so the pick becomes the marker
        // nearest to origin within maxDist.
        Vec3 dir = look.lengthSqr() < 1.0e-12 ? Vec3.ZERO : look.normalize();
        for (CurrentMarker m : markers.values()) {
            Vec3 rel = m.pos.subtract(origin);
            double along = rel.dot(dir);
            // Markers behind the origin or more than 64 blocks along the ray are skipped.
            if (along < 0 || along > 64) continue;
            double dist = rel.subtract(dir.scale(along)).length();
            if (dist < bestD) {
                bestD = dist;
                best = m;
            }
        }
        return best;
    }

    public synchronized Hit nearestOnPath(Vec3 point) {
        Hit best = sampleNearest(point);
        return best == null ? null : refine(best, point);
    }

    /** Ближайшая точка пути с удержанием канала {@code lastSegId}: остаёмся на нём, если
     *  он не дальше глобально ближайшего канала более чем на 0.45, или на 2.5, если
     *  переход развернул бы направление. Без {@code lastSegId} или если такого канала
     *  нет — {@link #nearestOnPath}. */
    public synchronized Hit follow(Vec3 point, UUID lastSegId) {
        if (lastSegId == null) return nearestOnPath(point);
        CurrentSegment last = segments.get(lastSegId);
        if (last == null) return nearestOnPath(point);
        Hit stay = hitOnSegment(last, point);
        Hit global = nearestOnPath(point);
        if (stay == null) return global;
        // If the global best is on the same segment, the stay hit is equivalent, so it is
        // returned.
        if (global == null || global.segment().id.equals(lastSegId)) return stay;
        Vec3 st = stay.tangent(), gt = global.tangent();
        // Both tangents are unit or zero. A dot below 0.2 means the turn is larger than about 78°.
        // A zero tangent disables this rule.
        boolean wouldReverse = st.lengthSqr() > 1.0e-12 && gt.lengthSqr() > 1.0e-12
                && st.dot(gt) < 0.2;
        // Example: with stay at 3.0 and global at 1.0, the sharp turn keeps stay (3.0 ≤ 3.5),
        // while a gentle turn switches to global (3.0 > 1.45).
        if (wouldReverse && stay.distance() <= global.distance() + 2.5) return stay;
        if (stay.distance() <= global.distance() + 0.45) return stay;
        return global;
    }

    public synchronized Hit hitOnSegment(CurrentSegment seg, Vec3 point) {
        Hit sampled = sampleSegment(seg, point);
        return sampled == null ? null : refine(sampled, point);
    }

    private Hit sampleNearest(Vec3 point) {
        Hit best = null;
        for (CurrentSegment seg : segments.values()) {
            Hit h = sampleSegment(seg, point);
            // On equal distance the earlier segment in insertion order wins.
            if (h != null && (best == null || h.distance() < best.distance())) {
                best = h;
            }
        }
        return best;
    }

    private Hit sampleSegment(CurrentSegment seg, Vec3 point) {
        CurrentMarker a = markers.get(seg.from);
        CurrentMarker b = markers.get(seg.to);
        if (a == null || b == null) {
            return null;
        }
        Vec3 h0 = seg.fromHandle(a);
        Vec3 h1 = seg.toHandle(b);
        Hit best = null;
        for (int i = 0; i <= SAMPLES; i++) {
            double t = i / (double) SAMPLES;
            Vec3 p = bezier(a.pos, h0, h1, b.pos, t);
            double d = p.distanceTo(point);
            // On equal distance the lower t wins, so t stays the sample nearest the from end.
            if (best == null || d < best.distance()) {
                Vec3 tan = bezierTangent(a.pos, h0, h1, b.pos, t);
                // Only the tangent flips for reversed segments; t and the point still run from →
                // to.
                if (seg.reversed) tan = tan.scale(-1);
                best = new Hit(seg, t, p, tan, d);
            }
        }
        return best;
    }

    /** Горизонтальное (XZ) расстояние от точки до {@code hit} после вычета составляющей
     *  вдоль касательной; бесконечность, если {@code hit} равен null. */
    public static double radialXZ(Hit hit, Vec3 point) {
        if (hit == null) return Double.POSITIVE_INFINITY;
        Vec3 tan = hit.tangent();
        // dy only feeds the along-tangent part; vertical offset is dropped from the result.
        // Example: tangent (1,0,0) and offset (3,5,4) give 4.
        double dx = point.x - hit.point().x, dy = point.y - hit.point().y, dz = point.z - hit.point().z;
        if (tan.lengthSqr() > 1.0e-12) {
            tan = tan.normalize();
            double along = dx * tan.x + dy * tan.y + dz * tan.z;
            dx -= tan.x * along;
            dz -= tan.z * along;
        }
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** a few Newton steps on the closest-point parameter, so the returned contact
     *  point lies on the curve instead of a 24-sample chord */
    private Hit refine(Hit hit, Vec3 point) {
        CurrentSegment seg = hit.segment();
        CurrentMarker a = markers.get(seg.from);
        CurrentMarker b = markers.get(seg.to);
        if (a == null || b == null) {
            return hit;
        }
        Vec3 p0 = a.pos;
        Vec3 p1 = seg.fromHandle(a);
        Vec3 p2 = seg.toHandle(b);
        Vec3 p3 = b.pos;
        double t = hit.t();
        // Newton's method on f(t) = (B(t) − P)·B′(t), with f′ = |B′|² + (B − P)·B″. It runs at
        // most 8 steps and clamps t to [0,1].
        for (int i = 0; i < 8; i++) {
            Vec3 p = bezier(p0, p1, p2, p3, t);
            Vec3 d1 = bezierDeriv(p0, p1, p2, p3, t);
            Vec3 d2 = bezierSecond(p0, p1, p2, p3, t);
            Vec3 rel = p.subtract(point);
            double f = rel.dot(d1);
            double fp = d1.lengthSqr() + rel.dot(d2);
            // Stops instead of dividing by a near-zero f′.
            if (Math.abs(fp) < 1.0e-10) {
                break;
            }
            double nt = Mth.clamp(t - f / fp, 0.0, 1.0);
            // A step under 1e-5 in t is treated as converged.
            if (Math.abs(nt - t) < 1.0e-5) {
                t = nt;
                break;
            }
            t = nt;
        }
        Vec3 p = bezier(p0, p1, p2, p3, t);
        Vec3 tan = bezierTangent(p0, p1, p2, p3, t);
        if (seg.reversed) tan = tan.scale(-1);
        return new Hit(seg, t, p, tan, p.distanceTo(point));
    }

    /** Polyline of {@code SAMPLES + 1} points along the segment. */
    public synchronized List<Vec3> sample(CurrentSegment seg) {
        CurrentMarker a = markers.get(seg.from);
        CurrentMarker b = markers.get(seg.to);
        if (a == null || b == null) {
            return List.of();
        }
        Vec3 h0 = seg.fromHandle(a);
        Vec3 h1 = seg.toHandle(b);
        List<Vec3> out = new ArrayList<>(SAMPLES + 1);
        for (int i = 0; i <= SAMPLES; i++) {
            out.add(bezier(a.pos, h0, h1, b.pos, i / (double) SAMPLES));
        }
        return out;
    }

    /** Unit tangent at {@code t}; flipped for reversed segments. */
    public synchronized Vec3 tangentAt(CurrentSegment seg, double t) {
        CurrentMarker a = markers.get(seg.from);
        CurrentMarker b = markers.get(seg.to);
        if (a == null || b == null) {
            return Vec3.ZERO;
        }
        Vec3 tan = bezierTangent(a.pos, seg.fromHandle(a), seg.toHandle(b), b.pos, t);
        return seg.reversed ? tan.scale(-1) : tan;
    }

    /** Horizontal unit vector perpendicular to the tangent; (1, 0, 0) when undefined. */
    public synchronized Vec3 sideAt(CurrentSegment seg, double t) {
        Vec3 tan = tangentAt(seg, t);
        if (tan.lengthSqr() < 1.0e-12) {
            return new Vec3(1, 0, 0);
        }
        // tan × up gives (−z, 0, x), which is horizontal. Example: tangent (1,0,0) gives (0,0,1),
        // and tangent (0,0,1) gives (−1,0,0).
        Vec3 side = tan.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0e-12) {
            return new Vec3(1, 0, 0); // tangent is vertical
        }
        return side.normalize();
    }

    // --- bezier ---

    public static Vec3 bezier(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        double u = 1.0 - t;
        double uu = u * u;
        double tt = t * t;
        // Cubic Bernstein form; t = 0 gives p0 exactly and t = 1 gives p3.
        return p0.scale(uu * u)
                .add(p1.scale(3.0 * uu * t))
                .add(p2.scale(3.0 * u * tt))
                .add(p3.scale(tt * t));
    }

    public static Vec3 bezierTangent(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        Vec3 d = bezierDeriv(p0, p1, p2, p3, t);
        return d.lengthSqr() < 1.0e-12 ? Vec3.ZERO : d.normalize();
    }

    public static Vec3 bezierDeriv(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        double u = 1.0 - t;
        // At t = 0 this is 3(p1 − p0), so the end tangent points along the handle.
        return p1.subtract(p0).scale(3.0 * u * u)
                .add(p2.subtract(p1).scale(6.0 * u * t))
                .add(p3.subtract(p2).scale(3.0 * t * t));
    }

    public static Vec3 bezierSecond(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        // Second derivative: 6(1 − t)(p2 − 2p1 + p0) + 6t(p3 − 2p2 + p1).
        Vec3 a = p2.subtract(p1.scale(2)).add(p0);
        Vec3 b = p3.subtract(p2.scale(2)).add(p1);
        return a.scale(6.0 * (1.0 - t)).add(b.scale(6.0 * t));
    }

    // --- persistence ---

    public synchronized CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        ListTag ms = new ListTag();
        for (CurrentMarker m : markers.values()) ms.add(m.write());
        ListTag ss = new ListTag();
        for (CurrentSegment s : segments.values()) ss.add(s.write());
        tag.put("markers", ms);
        tag.put("segments", ss);
        return tag;
    }

    public static CurrentGraph read(CompoundTag tag) {
        CurrentGraph g = new CurrentGraph();
        // 10 is the NBT compound tag type, so only compound entries are returned and the cast
        // holds.
        for (Tag t : tag.getList("markers", 10)) {
            CurrentMarker m = CurrentMarker.read((CompoundTag) t);
            // Entries go straight into the maps without smoothJunction. The graph is not yet
            // shared, so no lock is taken.
            g.markers.put(m.id, m);
        }
        for (Tag t : tag.getList("segments", 10)) {
            CurrentSegment s = CurrentSegment.read((CompoundTag) t);
            g.segments.put(s.id, s);
        }
        g.ensureHeadings();
        return g;
    }

    /** For every segment, let both end markers ensure a heading toward the other end,
     *  with a handle length of a third of the segment's chord. */
    public synchronized void ensureHeadings() {
        for (CurrentSegment s : segments.values()) {
            CurrentMarker a = markers.get(s.from);
            CurrentMarker b = markers.get(s.to);
            if (a == null || b == null) continue;
            // Example: a chord of 9 gives 3. Unlike smoothJunction, this length is not clamped to
            // [0.25, 8].
            double len = a.pos.distanceTo(b.pos) / 3.0;
            a.ensureToward(b.pos, len);
            b.ensureToward(a.pos, len);
        }
    }

    public synchronized void replaceFrom(CurrentGraph other) {
        // This graph is cleared before other is locked; the lock order is this, then other.
        markers.clear();
        segments.clear();
        synchronized (other) {
            // The maps receive the same marker and segment objects as other, so later edits
            // through either graph affect both.
            markers.putAll(other.markers);
            segments.putAll(other.segments);
        }
    }

    /**
     * t runs 0..1 from → to regardless of reversed. The tangent is unit length, or zero where the
     * derivative vanishes.
     */
    public record Hit(CurrentSegment segment, double t, Vec3 point, Vec3 tangent, double distance) {}

    // --- превью предпросмотра коннекта ----------------------------------

    /**
     * Точки будущего Безье-канала между двумя маркерами, с ручками, какими их
     * выставил бы {@code connect()} через {@code smoothJunction}. Пустой список,
     * если хоть один маркер отсутствует, пара совпала или канал уже есть.
     */
    public synchronized List<Vec3> previewConnect(UUID fromId, UUID toId) {
        CurrentMarker a = markers.get(fromId);
        CurrentMarker b = markers.get(toId);
        // Unlike connect, the kind is not checked; any existing link yields an empty preview.
        if (a == null || b == null || fromId.equals(toId)) return List.of();
        for (CurrentSegment s : segments.values()) {
            if ((s.from.equals(fromId) && s.to.equals(toId))
                    || (s.from.equals(toId) && s.to.equals(fromId))) {
                return List.of();
            }
        }
        Vec3 h0 = previewHandle(a, b);
        Vec3 h1 = previewHandle(b, a);
        List<Vec3> out = new ArrayList<>(SAMPLES + 1);
        for (int i = 0; i <= SAMPLES; i++) {
            out.add(bezier(a.pos, h0, h1, b.pos, i / (double) SAMPLES));
        }
        return out;
    }

    // как CurrentSegment#fromHandle, но с учётом дальнего маркера, моделируя,
    // как connect() потом прогонит каждую сторону через smoothJunction.
    private Vec3 previewHandle(CurrentMarker m, CurrentMarker extra) {
        List<CurrentMarker> nbs = new ArrayList<>();
        for (CurrentSegment s : segments.values()) {
            if (s.from.equals(m.id)) {
                CurrentMarker o = markers.get(s.to);
                if (o != null) nbs.add(o);
            } else if (s.to.equals(m.id)) {
                CurrentMarker o = markers.get(s.from);
                if (o != null) nbs.add(o);
            }
        }
        boolean has = false;
        // extra is appended last, matching connect, where the new segment is the last in segments.
        // So extra becomes n1 only when m has exactly one other neighbour.
        for (CurrentMarker n : nbs) if (n.id.equals(extra.id)) { has = true; break; }
        if (!has) nbs.add(extra);
        if (nbs.isEmpty()) return m.pos;
        Vec3 heading;
        double plusLen, minusLen;
        if (nbs.size() == 1) {
            CurrentMarker o = nbs.get(0);
            Vec3 d = o.pos.subtract(m.pos);
            if (d.lengthSqr() < 1.0e-12) return m.pos;
            heading = d.normalize();
            plusLen = Mth.clamp(d.length() / 3.0, 0.25, 8.0);
            // Mirrors smoothJunction: the unused side keeps m's length, floored at 0.25.
            minusLen = Math.max(m.minusLen, 0.25);
        } else {
            CurrentMarker n0 = nbs.get(0), n1 = nbs.get(1);
            Vec3 through = n1.pos.subtract(n0.pos);
            if (through.lengthSqr() < 1.0e-12) return m.pos;
            heading = through.normalize();
            double d0 = m.pos.distanceTo(n0.pos);
            double d1 = m.pos.distanceTo(n1.pos);
            boolean n1Plus = heading.dot(n1.pos.subtract(m.pos)) >= 0;
            if (n1Plus) { plusLen = Mth.clamp(d1 / 3.0, 0.25, 8.0); minusLen = Mth.clamp(d0 / 3.0, 0.25, 8.0); }
            else        { plusLen = Mth.clamp(d0 / 3.0, 0.25, 8.0); minusLen = Mth.clamp(d1 / 3.0, 0.25, 8.0); }
        }
        // The side on which extra lies picks the plus or minus handle, as relockSides would lock
        // it.
        boolean plus = heading.dot(extra.pos.subtract(m.pos)) >= 0;
        return plus ? m.pos.add(heading.scale(plusLen)) : m.pos.subtract(heading.scale(minusLen));
    }
}
