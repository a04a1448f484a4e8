package dev.garbetra.coasterfins.logic.current;

import dev.garbetra.coasterfins.logic.SubLevelWater;
import dev.garbetra.coasterfins.network.CurrentHeadingSyncPayload;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;

/**
 * Compass-locked heading: snap-45 forward yaw, stored in the sub-level UserData (server) with a
 * client map refreshed via {@link dev.garbetra.coasterfins.network.CurrentHeadingSyncPayload}.
 *
 * <h3>Forward yaw convention:</h3>
 * yaw 0 → forward = local +Z; yaw θ → local {@code (sin θ, 0, cos θ)}.
 */
public final class CurrentHeading {
    /**
     * UserData key under which a compound holding the int "yaw" is stored; no compound under this
     * key means unlocked.
     */
    public static final String KEY = "coasterfins:current_heading";

    /** Ray-vs-center length the cursor must come within to pick a sub-level. */
    public static final double BOX_RAY = 0.8;
    /** Preview/arrow length in blocks. */
    public static final double ARROW_LEN = 1.45;
    /** Direction-tick ring radius in blocks around the centre. */
    public static final double TICK_LEN = 0.9;

    /** Client-side discovered+locked yaw map (server-truth, applied by payload). */
    private static final Map<UUID, Integer> CLIENT = new ConcurrentHashMap<>();

    private CurrentHeading() {}

    /** Snap a yaw to the nearest 45° (45 increments) in [0,360). */
    public static int snap(int deg) {
        // Math.round rounds halves up, so snap(-30) gives round(-0.667) = -1, i.e. -45, and
        // snap(350) gives 8 × 45 = 360.
        int s = Math.round(deg / 45f) * 45;
        // Java's % keeps the sign, so -45 stays -45 here and the next line lifts it to 315; 360
        // becomes 0.
        s %= 360;
        if (s < 0) s += 360;
        return s;
    }

    // ─── query (client-safe) ─────────────────────────────────────────────────

    public static boolean isLocked(SubLevel sub) {
        if (sub == null) return false;
        Level lvl = sub.getLevel();
        // Client sub-levels have no UserData to read (readYaw answers null for anything but a
        // ServerSubLevel), so the client asks the synced map instead.
        if (lvl != null && lvl.isClientSide) return CLIENT.containsKey(sub.getUniqueId());
        return readYaw(sub) != null;
    }

    public static int yaw(SubLevel sub) {
        if (sub == null) return 0;
        Level lvl = sub.getLevel();
        // An unlocked sub-level reports 0 (local +Z), the same as a yaw of 0; use isLocked to tell
        // them apart.
        if (lvl != null && lvl.isClientSide) return CLIENT.getOrDefault(sub.getUniqueId(), 0);
        Integer y = readYaw(sub);
        return y == null ? 0 : y;
    }

    /** Server-authoritative yaw from the sub-level UserData, or null when unset. */
    public static Integer readYaw(SubLevel sub) {
        if (sub instanceof ServerSubLevel server) {
            try {
                CompoundTag root = server.getUserDataTag();
                // Type id 10 is the NBT compound tag, so a "yaw" key of any other type counts as
                // unset.
                if (root == null || !root.contains(KEY, 10)) return null;
                // Snapping on read keeps any stored int within 0..315 in steps of 45.
                return snap(root.getCompound(KEY).getInt("yaw"));
            } catch (Exception ignored) {}
        }
        return null;
    }

    // ─── write (server-authoritative) ────────────────────────────────────────

    public static void lock(ServerSubLevel sub, int yaw) {
        try {
            CompoundTag root = sub.getUserDataTag();
            // The edit is made on a copy and written back through setUserDataTag, so the returned
            // tag is never changed in place.
            CompoundTag next = root == null ? new CompoundTag() : root.copy();
            CompoundTag t = new CompoundTag();
            t.putInt("yaw", snap(yaw));
            next.put(KEY, t);
            sub.setUserDataTag(next);
        } catch (Exception ignored) { return; }
        syncOne(sub, true, snap(yaw));
    }

    public static void clear(ServerSubLevel sub) {
        try {
            CompoundTag root = sub.getUserDataTag();
            // Clearing a sub-level that is not locked returns here and sends no packet.
            if (root == null || !root.contains(KEY)) return;
            CompoundTag next = root.copy();
            next.remove(KEY);
            sub.setUserDataTag(next);
        } catch (Exception ignored) { return; }
        syncOne(sub, false, 0);
    }

    // ─── geometry ────────────────────────────────────────────────────────────

    /** Horizontal front-world direction for a sub-level's logical forward. Uses yaw(sub). */
    public static Vec3 frontWorld(SubLevel sub) {
        return frontWorldAt(sub, yaw(sub));
    }

    /**
     * 3D sub-level containing whatever the player is actually aiming at, or null. Prefers plot
     * hit-testing, then falls back to a world ray through loaded sub-levels' plot bounds.
     */
    public static SubLevel lookingAt(Level level, Player player) {
        return lookingAt(level, player, null);
    }

    /**
     * Same as {@link #lookingAt(Level, Player)} but first uses a known world block hit.
     */
    public static SubLevel lookingAt(Level level, Player player, BlockPos clicked) {
        SubLevel fromPlot = containing(level, clicked);
        if (fromPlot != null) return fromPlot;
        if (player != null) {
            try {
                // Reach is never below 6 blocks, even when the player's interaction range is
                // shorter.
                double reach = Math.max(player.blockInteractionRange(), 6.0);
                HitResult hit = player.pick(reach, 1f, false);
                // pick also returns MISS results, so both the type and the class are checked
                // before reading a block position.
                if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
                    fromPlot = containing(level, block.getBlockPos());
                    if (fromPlot != null) return fromPlot;
                }
            } catch (Exception ignored) {}
        }
        // Last resort: march through the sub-level plots themselves when no picked block lies in a
        // plot.
        return firstSolidAlongLook(level, player);
    }

    /** Safe Sable plot lookup; null when missing, removed or on error. */
    private static SubLevel containing(Level level, BlockPos pos) {
        if (level == null || pos == null) return null;
        try {
            SubLevel s = Sable.HELPER.getContaining(level, pos);
            return (s == null || s.isRemoved()) ? null : s;
        } catch (Exception ignored) {
            return null;
        }
    }

    /** First-solid-block pick along the look ray through sub-level plots; nearest hit wins. */
    private static SubLevel firstSolidAlongLook(Level level, Player player) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || player == null) return null;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        if (look.lengthSqr() < 1e-12) return null;
        double reach = Math.max(player.blockInteractionRange(), 6.0);
        Vec3 end = eye.add(look.scale(reach));

        SubLevel best = null;
        double bestT = Double.POSITIVE_INFINITY;
        double bestVol = Double.POSITIVE_INFINITY;
        Vector3d tmpIn = new Vector3d();
        Vector3d tmpOut = new Vector3d();
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved()) continue;
            try {
                LevelPlot plot = sub.getPlot();
                BoundingBox3ic box = plot.getBoundingBox();
                if (box == null) continue;
                Pose3dc pose = sub.logicalPose();
                // tmpOut receives eyeL, so endL below needs its own Vector3d; reusing tmpOut would
                // overwrite the eye point.
                Vector3d eyeL = pose.transformPositionInverse(tmpIn.set(eye.x, eye.y, eye.z), tmpOut);
                Vector3d endL = pose.transformPositionInverse(tmpIn.set(end.x, end.y, end.z), new Vector3d());
                // Plot box maxima are inclusive block coordinates, so +1 covers the whole far
                // block.
                AABB local = new AABB(box.minX(), box.minY(), box.minZ(),
                        box.maxX() + 1.0, box.maxY() + 1.0, box.maxZ() + 1.0);
                Optional<Vec3> clip = local.clip(new Vec3(eyeL.x, eyeL.y, eyeL.z),
                        new Vec3(endL.x, endL.y, endL.z));
                if (clip.isEmpty()) continue;
                Vec3 start = clip.get();
                Vec3 dir = new Vec3(endL.x - eyeL.x, endL.y - eyeL.y, endL.z - eyeL.z);
                if (dir.lengthSqr() < 1e-12) continue;
                dir = dir.normalize();
                BlockPos solid = firstSolid(plot, start, dir, local);
                if (solid == null) continue;
                // Squared distance from the eye to the hit block's centre, measured in the plot's
                // local frame.
                double t = new Vec3(solid.getX() + 0.5, solid.getY() + 0.5, solid.getZ() + 0.5)
                        .distanceToSqr(eyeL.x, eyeL.y, eyeL.z);
                double vol = Math.max(1.0, local.getXsize() * local.getYsize() * local.getZsize());
                // Hits within 0.001 of each other count as a tie, and the tie goes to the smaller
                // plot, so a small sub-level inside a larger plot still wins.
                if (t + 0.001 < bestT || (t <= bestT + 0.001 && vol < bestVol)) {
                    bestT = t;
                    bestVol = vol;
                    best = sub;
                }
            } catch (Exception ignored) {}
        }
        return best;
    }

    private static BlockPos firstSolid(LevelPlot plot, Vec3 start, Vec3 dir, AABB local) {
        EmbeddedPlotLevelAccessor accessor = plot.getEmbeddedLevelAccessor();
        // 32 steps of 0.25 scan at most 8 blocks past the box entry point and stop early once the
        // point leaves the box.
        for (int i = 0; i < 32; i++) {
            Vec3 p = start.add(dir.scale(i * 0.25));
            if (!local.contains(p)) break;
            BlockPos bp = BlockPos.containing(p.x, p.y, p.z);
            BlockState state;
            try {
                state = accessor.getBlockState(bp);
            } catch (Exception ignored) {
                // A failed block lookup counts as a hit on that block rather than letting the ray
                // pass through.
                return bp;
            }
            if (state != null && !state.isAir()) return bp;
        }
        return null;
    }

    /**
     * The locked sub-level whose compass selection box the player is *aiming at*, or null.
     * Prefers a locked centre ray-box hit; falls back to the normal look target when it is
     * locked.
     */
    public static SubLevel boxTarget(Level level, Player player) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || player == null) return null;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        if (look.lengthSqr() < 1e-12) return null;
        look = look.normalize();
        SubLevel best = null;
        // Only centres within BOX_RAY (0.8 blocks) of the ray qualify, and the one closest to the
        // ray wins, not the one closest to the eye.
        double bestD = BOX_RAY;
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || !isLocked(sub)) continue;
            Vec3 c = SubLevelWater.worldCenter(sub);
            if (c == null) continue;
            double dist = rayDist(eye, look, c);
            if (dist < bestD) { bestD = dist; best = sub; }
        }
        if (best != null) return best;
        SubLevel lookHit = lookingAt(level, player);
        return (lookHit != null && isLocked(lookHit)) ? lookHit : null;
    }

    /** Horizontal front-world direction for an explicit yaw (degrees) in the hull frame. */
    public static Vec3 frontWorldAt(SubLevel sub, int yawDeg) {
        if (sub == null) return Vec3.ZERO;
        try {
            // The yaw is snapped here too, so any degree value is accepted.
            double rad = Math.toRadians(snap(yawDeg));
            // transformNormal applies only the rotation, so the hull position does not shift the
            // direction.
            Vector3d w = sub.logicalPose().transformNormal(
                    new Vector3d(Math.sin(rad), 0.0, Math.cos(rad)), new Vector3d());
            if (!w.isFinite()) return Vec3.ZERO;
            Vec3 h = new Vec3(w.x, 0.0, w.z);
            // Y is dropped before normalising; a hull tilted so that forward points straight up or
            // down yields ZERO.
            return h.lengthSqr() < 1e-12 ? Vec3.ZERO : h.normalize();
        } catch (Exception ignored) {
            return Vec3.ZERO;
        }
    }

    /**
     * The snap-45 heading tick aimed at (within nearest-ray threshold), or null. Compares the
     * aim ray against the real direction-tick world positions.
     */
    public static Integer tickHit(Level level, Player player, SubLevel sub) {
        Vec3 c = SubLevelWater.worldCenter(sub);
        if (c == null) return null;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        if (look.lengthSqr() < 1e-12) return null;
        look = look.normalize();
        Integer best = null;
        // Adjacent ticks are 2·0.9·sin 22.5° ≈ 0.69 blocks apart, so two ticks can fall within
        // 0.42 of the ray; the smaller distance decides.
        double bestD = 0.42;
        for (int i = 0; i < 8; i++) {
            int yaw = i * 45;
            Vec3 dir = frontWorldAt(sub, yaw);
            if (dir.lengthSqr() < 1e-12) continue;
            double dist = rayDist(eye, look, c.add(dir.scale(TICK_LEN)));
            if (dist < bestD) { bestD = dist; best = yaw; }
        }
        return best;
    }

    /** Distance from the ray at {@code eye} (along unit {@code look}) to point {@code p}; ∞ if behind or beyond 16 blocks. */
    public static double rayDist(Vec3 eye, Vec3 look, Vec3 p) {
        Vec3 rel = p.subtract(eye);
        double along = rel.dot(look);
        // Points behind the eye, or more than 16 blocks along the ray, never match.
        if (along < 0 || along > 16.0) return Double.POSITIVE_INFINITY;
        // Perpendicular distance: remove the along-ray part and measure what is left.
        return rel.subtract(look.scale(along)).length();
    }

    /** Snap-45 yaw of a thruster whose preview end sits at {@code worldPoint} (drag preview). */
    public static int yawFromDrag(SubLevel sub, Vec3 worldPoint) {
        Vec3 center = SubLevelWater.worldCenter(sub);
        if (center == null) return yaw(sub);
        Vec3 d = new Vec3(worldPoint.x - center.x, 0, worldPoint.z - center.z);
        if (d.lengthSqr() < 1e-6) return yaw(sub);
        d = d.normalize();
        // Solve d = a·frontZ + b·frontX in the hull frame. frontWorldAt(θ)=cosθ·frontZ+sinθ·frontX,
        // so project on the two unit axes: a=cosθ, b=sinθ ⇒ θ=atan2(b,a).
        Vec3 axisZ = frontWorldAt(sub, 0);
        Vec3 axisX = frontWorldAt(sub, 90);
        // With degenerate hull axes this falls back to world-frame atan2(x, z), matching yaw 0 →
        // +Z; d = (1,0,0) gives 90.
        if (axisZ.lengthSqr() < 1e-12 || axisX.lengthSqr() < 1e-12)
            return snap((int) Math.round(Math.toDegrees(Math.atan2(d.x, d.z))));
        // With an unrotated hull, axisZ = (0,0,1) and axisX = (1,0,0); d = (0.707,0,-0.707) gives
        // atan2(0.707, -0.707) = 135.
        double cz = d.dot(axisZ), cx = d.dot(axisX);
        // atan2 returns -180..180 degrees, and snap folds that into 0..315.
        return snap((int) Math.round(Math.toDegrees(Math.atan2(cx, cz))));
    }

    // ─── client map sync (applied from network payloads) ──────────────────────

    public static void putClient(UUID id, int yaw) { CLIENT.put(id, snap(yaw)); }

    public static void removeClient(UUID id) { CLIENT.remove(id); }

    public static void replaceClient(List<CurrentHeadingSyncPayload.Entry> entries) {
        // A full replace drops every id missing from the dump, including ones that were unlocked
        // while the client was not listening.
        CLIENT.clear();
        for (CurrentHeadingSyncPayload.Entry e : entries)
            if (e.locked()) CLIENT.put(e.id(), snap(e.yaw()));
    }

    public static void applyClient(List<CurrentHeadingSyncPayload.Entry> entries) {
        for (CurrentHeadingSyncPayload.Entry e : entries) {
            // Unlike replaceClient, an entry with locked=false removes its id.
            if (e.locked()) CLIENT.put(e.id(), snap(e.yaw()));
            else CLIENT.remove(e.id());
        }
    }

    // ─── sync ────────────────────────────────────────────────────────────────

    /** Send the full current locked-heading dump to one player. */
    public static void sendAll(ServerPlayer player) {
        if (player.level() instanceof ServerLevel level)
            PacketDistributor.sendToPlayer(player, dump(level));
    }

    /** Server-truth dump of all locked sub-levels in this dimension (full-replace payload). */
    public static CurrentHeadingSyncPayload dump(ServerLevel level) {
        List<CurrentHeadingSyncPayload.Entry> entries = new ArrayList<>();
        if (SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container) {
            for (ServerSubLevel sub : container.getAllSubLevels()) {
                Integer y = readYaw(sub);
                if (y != null) entries.add(new CurrentHeadingSyncPayload.Entry(
                        sub.getUniqueId(), true, y));
            }
        }
        // true marks this payload as the full dump; syncOne sends false with a single entry.
        return new CurrentHeadingSyncPayload(true, entries);
    }

    private static void syncOne(ServerSubLevel sub, boolean locked, int yaw) {
        // Only server levels broadcast; anything else returns without syncing.
        if (!(sub.getLevel() instanceof ServerLevel level)) return;
        PacketDistributor.sendToPlayersInDimension(level, new CurrentHeadingSyncPayload(false, List.of(
                new CurrentHeadingSyncPayload.Entry(sub.getUniqueId(), locked, yaw))));
    }
}
