/*
 * Keeps a per-craft tilt lock: the server writes a snapped pitch into a compound under KEY in the
 * sub-level's user data tag, and lock and clear push a one-entry payload to every player in that
 * dimension. sendAll gives a player the full list built by dump. Clients hold received values in
 * CLIENT, so isLocked and pitch read that map on the client side and the tag otherwise. upWorld
 * turns the pitch into a world up vector, which correction steers toward a path up. The box, tick
 * and drag helpers map a player's gaze or pointer onto a tilt.
 */
package dev.garbetra.coasterfins.logic.current;

import dev.garbetra.coasterfins.logic.SubLevelWater;
import dev.garbetra.coasterfins.network.CurrentTiltSyncPayload;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;

/** Per-craft locked tilt around the local +X axis, stored in the sub-level's user data and synced to clients. */
public final class CurrentTilt {
    public static final String KEY = "coasterfins:current_tilt";
    /**
     * Largest distance from the view ray, as measured by CurrentHeading.rayDist, at which
     * boxTarget still picks a box.
     */
    public static final double BOX_RAY = 0.55;
    /**
     * Height above the craft's world centre where the tilt box sits, which keeps it off the
     * heading box at the bare centre.
     */
    public static final double BOX_LIFT = 0.48;
    public static final double ARROW_LEN = 1.35;
    /**
     * Distance from the box centre to each of the eight pitch ticks that tickHit tests.
     */
    public static final double TICK_LEN = 0.85;
    private static final double RATE         = 3.2;
    /**
     * Used in place of RATE when correction sees the craft's up lagging below a mostly vertical
     * path up.
     */
    private static final double RATE_RECOVER = 6.8;
    /**
     * Client-side mirror of locked crafts, keyed by sub-level UUID, and filled only from sync
     * payloads.
     */
    private static final Map<UUID, Integer> CLIENT = new ConcurrentHashMap<>();

    private CurrentTilt() {}

    public static int snap(int deg) { return CurrentHeading.snap(deg); }

    public static Vec3 boxPos(SubLevel sub) {
        Vec3 c = SubLevelWater.worldCenter(sub);
        return c == null ? null : c.add(0, BOX_LIFT, 0);
    }

    public static boolean isLocked(SubLevel sub) {
        if (sub == null) return false;
        Level level = sub.getLevel();
        // Clients have no user data tag to read, so the synced map decides here. With a null level
        // the tag is read, which yields false for a sub-level that is not a ServerSubLevel.
        if (level != null && level.isClientSide) return CLIENT.containsKey(sub.getUniqueId());
        return readPitch(sub) != null;
    }

    public static int pitch(SubLevel sub) {
        if (sub == null) return 0;
        Level level = sub.getLevel();
        if (level != null && level.isClientSide) return CLIENT.getOrDefault(sub.getUniqueId(), 0);
        Integer p = readPitch(sub);
        return p == null ? 0 : p;
    }

    public static Integer readPitch(SubLevel sub) {
        // Only server sub-levels carry the tag, so client or other sub-levels read as unlocked.
        if (!(sub instanceof ServerSubLevel s)) return null;
        try {
            CompoundTag root = s.getUserDataTag();
            // Type id 10 is the NBT compound type, so a KEY entry of any other type counts as
            // unlocked.
            if (root == null || !root.contains(KEY, 10)) return null;
            return snap(root.getCompound(KEY).getInt("pitch"));
        } catch (Exception ignored) { return null; }
    }

    public static void lock(ServerSubLevel sub, int pitch) {
        try {
            CompoundTag root = sub.getUserDataTag();
            // Edits a copy and hands it back through setUserDataTag rather than mutating the live
            // tag in place.
            CompoundTag next = root == null ? new CompoundTag() : root.copy();
            CompoundTag t = new CompoundTag();
            t.putInt("pitch", snap(pitch));
            next.put(KEY, t);
            sub.setUserDataTag(next);
        } catch (Exception ignored) { return; }
        syncOne(sub, true, snap(pitch));
    }

    public static void clear(ServerSubLevel sub) {
        try {
            CompoundTag root = sub.getUserDataTag();
            // Nothing is synced when no lock existed.
            if (root == null || !root.contains(KEY)) return;
            CompoundTag next = root.copy();
            next.remove(KEY);
            sub.setUserDataTag(next);
        } catch (Exception ignored) { return; }
        syncOne(sub, false, 0);
    }

    public static Vec3 upWorld(SubLevel sub) {
        return upWorldAt(sub, pitch(sub));
    }

    /**
     * World-space up for a given tilt: the local vector (0, cos, sin) transformed by the
     * craft's pose. Positive pitch leans toward local +Z.
     */
    public static Vec3 upWorldAt(SubLevel sub, int pitchDeg) {
        if (sub == null) return new Vec3(0, 1, 0);
        try {
            double rad = Math.toRadians(snap(pitchDeg));
            Vector3d w = sub.logicalPose().transformNormal(
                    new Vector3d(0, Math.cos(rad), Math.sin(rad)), new Vector3d());
            // A degenerate or non-finite pose result falls back to world up, so callers never
            // normalize a zero vector.
            if (!w.isFinite() || w.lengthSquared() < 1e-12) return new Vec3(0, 1, 0);
            w.normalize();
            return new Vec3(w.x, w.y, w.z);
        } catch (Exception ignored) {
            return new Vec3(0, 1, 0);
        }
    }

    /** Up vector perpendicular to the tangent with a level right vector, flipped to point upward. */
    public static Vec3 deckUp(Vec3 tan) {
        if (tan == null || tan.lengthSqr() < 1e-12) return new Vec3(0, 1, 0);
        tan = tan.normalize();
        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 right = tan.cross(worldUp);
        // A vertical tangent is parallel to world up, so the cross product vanishes and world X,
        // then world Z, is used instead.
        if (right.lengthSqr() < 1e-8) {
            right = tan.cross(new Vec3(1, 0, 0));
            if (right.lengthSqr() < 1e-8) right = tan.cross(new Vec3(0, 0, 1));
        }
        if (right.lengthSqr() < 1e-12) return worldUp;
        right = right.normalize();
        // For tan = (1,0,0): right = (0,0,1), and up = right × tan = (0,1,0).
        Vec3 up = right.cross(tan);
        if (up.lengthSqr() < 1e-12) return worldUp;
        up = up.normalize();
        return up.y < 0 ? up.scale(-1.0) : up;
    }

    /** Angular-velocity change that turns the craft's tilted up toward the path up. Near alignment it
     *  only damps spin; toward a near-vertical path it recovers at a higher rate. */
    public static Vector3d correction(SubLevel sub, Vec3 pathUp, Vector3d omega, double step) {
        Vector3d ang = new Vector3d();
        if (!isLocked(sub) || pathUp == null || pathUp.lengthSqr() < 1e-12) return ang;
        Vec3 u = upWorld(sub);
        if (u.lengthSqr() < 1e-12) return ang;
        pathUp = pathUp.normalize();
        Vec3 axis = u.cross(pathUp);
        // The angle comes from atan2 of the cross length and the clamped dot, which is stable near
        // 0 and π. The err value lies in [0, π].
        double sin = axis.length(), cos = Mth.clamp(u.dot(pathUp), -1.0, 1.0);
        double err = Math.atan2(sin, cos);
        // Scales the correction by the step length: step 0.05 or more gives the full change, and
        // tiny steps still get 15%.
        double blend = Mth.clamp(step / 0.05, 0.15, 1.0);
        // Covers both exact alignment and exact opposition, where no rotation axis can be formed;
        // in both cases it returns zero.
        if (sin < 1e-5) return ang;
        axis = axis.normalize();
        if (Math.abs(err) < 0.04) {
            double along = omega.x * axis.x + omega.y * axis.y + omega.z * axis.z;
            // Within 0.04 rad it removes 35% of the spin about the error axis and adds no turning.
            ang.set(axis.x * -along * 0.35, axis.y * -along * 0.35, axis.z * -along * 0.35);
            return ang;
        }
        double along = omega.x * axis.x + omega.y * axis.y + omega.z * axis.z;
        double rate = RATE;
        if (pathUp.y > 0.82 && u.y < pathUp.y - 0.06) rate = RATE_RECOVER;
        // Because err ≥ 0, desired spans 0 to rate and saturates at 1 rad of error. Example: err
        // 0.5, rate 3.2, along 0.4 and step 0.05 give desired 1.6 and dw 1.2. With step 0.01,
        // blend is 0.2 and dw is 0.24.
        double desired = Mth.clamp(err * rate, -rate, rate);
        double dw = (desired - along) * blend;
        ang.set(axis.x * dw, axis.y * dw, axis.z * dw);
        return ang;
    }

    public static SubLevel boxTarget(Level level, Player player) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || player == null) return null;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        if (look.lengthSqr() < 1e-12) return null;
        look = look.normalize();
        SubLevel best = null; double bestD = BOX_RAY;
        // Picks the locked craft whose lifted box lies nearest the gaze ray under BOX_RAY. Ties
        // keep the first one found.
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || !isLocked(sub)) continue;
            Vec3 c = boxPos(sub); if (c == null) continue;
            double d = CurrentHeading.rayDist(eye, look, c);
            if (d < bestD) { bestD = d; best = sub; }
        }
        return best;
    }

    public static boolean preferBox(Level level, Player player) {
        SubLevel tilt = boxTarget(level, player);
        if (tilt == null) return false;
        SubLevel head = CurrentHeading.boxTarget(level, player);
        if (head == null) return true;
        Vec3 eye = player.getEyePosition(), look = player.getViewVector(1f);
        if (look.lengthSqr() < 1e-12) return true;
        look = look.normalize();
        // The heading box is measured at the bare centre, and the tilt box at its lifted position.
        Vec3 tb = boxPos(tilt), hb = SubLevelWater.worldCenter(head);
        if (tb == null) return false;
        if (hb == null) return true;
        // An equal distance favours the tilt box.
        return CurrentHeading.rayDist(eye, look, tb) <= CurrentHeading.rayDist(eye, look, hb);
    }

    public static Integer tickHit(Level level, Player player, SubLevel sub) {
        Vec3 c = boxPos(sub); if (c == null) return null;
        Vec3 eye = player.getEyePosition(), look = player.getViewVector(1f);
        if (look.lengthSqr() < 1e-12) return null;
        look = look.normalize();
        Integer best = null; double bestD = 0.42;
        // Ticks sit at 0, 45 and so on up to 315 degrees along each tilt's up direction. The
        // nearest one to the gaze within 0.42 wins.
        for (int i = 0; i < 8; i++) {
            int p = i * 45; Vec3 dir = upWorldAt(sub, p);
            double d = CurrentHeading.rayDist(eye, look, c.add(dir.scale(TICK_LEN)));
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    public static int pitchFromDrag(SubLevel sub, Vec3 worldPoint) {
        Vec3 c = boxPos(sub); if (c == null) return pitch(sub);
        // The tilt-0 and tilt-90 up directions form the plane in which the drag angle is measured.
        Vec3 y = upWorldAt(sub, 0); Vec3 z = upWorldAt(sub, 90);
        Vec3 d = worldPoint.subtract(c);
        if (d.lengthSqr() < 1e-6 || y.lengthSqr() < 1e-12 || z.lengthSqr() < 1e-12) return pitch(sub);
        // atan2 over the two projections gives the angle from tilt 0 toward tilt 90. A point lying
        // equally along both gives 45 before snapping.
        return snap((int) Math.round(Math.toDegrees(Math.atan2(d.dot(z), d.dot(y)))));
    }

    public static void putClient(UUID id, int pitch) { CLIENT.put(id, snap(pitch)); }
    public static void removeClient(UUID id) { CLIENT.remove(id); }
    /**
     * Clears first so crafts missing from the list become unlocked. applyClient alone keeps them.
     */
    public static void replaceClient(List<CurrentTiltSyncPayload.Entry> entries) { CLIENT.clear(); applyClient(entries); }
    public static void applyClient(List<CurrentTiltSyncPayload.Entry> entries) {
        for (CurrentTiltSyncPayload.Entry e : entries) {
            // An unlocked entry removes the craft rather than storing pitch 0.
            if (e.locked()) CLIENT.put(e.id(), snap(e.pitch())); else CLIENT.remove(e.id());
        }
    }
    public static void sendAll(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        PacketDistributor.sendToPlayer(player, dump(level));
    }

    public static CurrentTiltSyncPayload dump(ServerLevel level) {
        List<CurrentTiltSyncPayload.Entry> entries = new ArrayList<>();
        if (SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container) {
            for (ServerSubLevel sub : container.getAllSubLevels()) {
                Integer p = readPitch(sub);
                // Only locked crafts are listed, so the receiver must treat absence as unlocked.
                if (p != null) entries.add(new CurrentTiltSyncPayload.Entry(sub.getUniqueId(), true, p));
            }
        }
        return new CurrentTiltSyncPayload(true, entries);
    }

    private static void syncOne(ServerSubLevel sub, boolean locked, int pitch) {
        if (!(sub.getLevel() instanceof ServerLevel level)) return;
        CurrentTiltSyncPayload payload = new CurrentTiltSyncPayload(false,
                List.of(new CurrentTiltSyncPayload.Entry(sub.getUniqueId(), locked, pitch)));
        // Every player in the dimension receives the change, not just nearby ones.
        PacketDistributor.sendToPlayersInDimension(level, payload);
    }
}
