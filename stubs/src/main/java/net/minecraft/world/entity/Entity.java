// Stand-in for net.minecraft.world.entity.Entity (Minecraft + NeoForge attachments): plain, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.util.RandomSource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public float yHeadRot, yHeadRotO;
    public boolean noPhysics;
    public float walkDist, walkDistO;
    protected final RandomSource random = RandomSource.create();
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    /** Advanced by the level before each tick (as the host's level does), not by tick() itself. */
    public int tickCount;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private RemovalReason removalReason;
    private boolean shiftKeyDown;
    private Pose pose = Pose.STANDING;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }
    /**
     * Always plays in NEUTRAL and is never silenced, whereas Minecraft skips silent entities and
     * uses the entity's own sound source, PLAYERS for players.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, getX(), getY(), getZ(), sound, SoundSource.NEUTRAL, volume, pitch);
    }

    /** The movement left of {@code move} once the box is stopped by the level's block shapes and the extra shapes. */
    public static Vec3 collideBoundingBox(@Nullable Entity entity, Vec3 move, AABB box, Level level, List<VoxelShape> shapes) {
        List<AABB> solids = new ArrayList<>();
        for (VoxelShape shape : shapes) solids.addAll(shape.toAabbs());
        AABB swept = box.expandTowards(move);
        for (int x = (int) Math.floor(swept.minX); x <= (int) Math.floor(swept.maxX); x++)
            for (int y = (int) Math.floor(swept.minY); y <= (int) Math.floor(swept.maxY); y++)
                for (int z = (int) Math.floor(swept.minZ); z <= (int) Math.floor(swept.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB b : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) solids.add(b.move(pos));
                }
        // Always clips Y, then X, then Z, whereas Minecraft clips Z ahead of X when the Z move is
        // the larger; no world border is counted here either.
        double dy = move.y, dx = move.x, dz = move.z;
        for (AABB s : solids) dy = clip(dy, box.minY, box.maxY, s.minY, s.maxY, overlaps(box.minX, box.maxX, s.minX, s.maxX) && overlaps(box.minZ, box.maxZ, s.minZ, s.maxZ));
        box = box.move(0, dy, 0);
        for (AABB s : solids) dx = clip(dx, box.minX, box.maxX, s.minX, s.maxX, overlaps(box.minY, box.maxY, s.minY, s.maxY) && overlaps(box.minZ, box.maxZ, s.minZ, s.maxZ));
        box = box.move(dx, 0, 0);
        for (AABB s : solids) dz = clip(dz, box.minZ, box.maxZ, s.minZ, s.maxZ, overlaps(box.minX, box.maxX, s.minX, s.maxX) && overlaps(box.minY, box.maxY, s.minY, s.maxY));
        return new Vec3(dx, dy, dz);
    }
    private static boolean overlaps(double a0, double a1, double b0, double b1) { return a0 < b1 - 1e-7 && a1 > b0 + 1e-7; }
    private static double clip(double d, double min, double max, double sMin, double sMax, boolean facing) {
        if (!facing) return d;
        if (d > 0 && max <= sMin + 1e-7) return Math.min(d, sMin - max);
        if (d < 0 && min >= sMax - 1e-7) return Math.max(d, sMax - min);
        return d;
    }

    // --- position, rotation, motion
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void setOldPosAndRot() { xo = position.x; yo = position.y; zo = position.z; yRotO = yRot; xRotO = xRot; }

    public float getYRot() { return yRot; }
    /**
     * Takes NaN or infinite angles as given, whereas Minecraft's setYRot and setXRot keep the old
     * angle for them.
     */
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    // --- size, eye and look
    public float getBbWidth() { return type.getWidth(); }
    /**
     * Fixed by the type here, whereas in Minecraft the size follows the pose, so a crouching
     * player is 1.5 tall.
     */
    public float getBbHeight() { return type.getHeight(); }
    protected AABB makeBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + getBbHeight(), position.z + w);
    }
    public AABB getBoundingBox() { return bb; }
    /**
     * Always 0.85 of the height here, whereas Minecraft takes the eye height from the entity's
     * dimensions, so a standing player's eye is at 1.62, not 1.53.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85f; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    public Vec3 getEyePosition(float partialTick) {
        double x = xo + (position.x - xo) * partialTick, y = yo + (position.y - yo) * partialTick, z = zo + (position.z - zo) * partialTick;
        return new Vec3(x, y + getEyeHeight(), z);
    }
    public float getViewXRot(float partialTick) { return partialTick == 1.0f ? xRot : xRotO + (xRot - xRotO) * partialTick; }
    public float getViewYRot(float partialTick) { return partialTick == 1.0f ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double f = Math.toRadians(xRot), g = Math.toRadians(-yRot);
        double h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    /** Ray from the eye along the look, clipped against the level's blocks. */
    public HitResult pick(double hitDistance, float partialTick, boolean hitFluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(hitDistance));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // --- pose and sneaking
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }

    // --- ticking
    public void tick() { baseTick(); }
    /**
     * Only dismounts from a removed vehicle and places the rider, whereas Minecraft's baseTick
     * also copies the rotations into yRotO and xRotO and updates fluid and fire state.
     */
    public void baseTick() {
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        if (vehicle != null) vehicle.positionRider(this);
    }

    // --- riding
    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    /**
     * No boarding cooldown here, whereas in Minecraft leaving a vehicle blocks boarding again for
     * 60 ticks.
     */
    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown(); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    public double getPassengersRidingOffset() { return getBbHeight(); }
    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) passenger.setPos(getX(), getY() + getPassengersRidingOffset(), getZ());
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity e = vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true)).isCanceled()) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }
    public void stopRiding() { removeVehicle(); }
    /** Leaves the vehicle unless an EntityMountEvent handler cancels the dismount. */
    public void removeVehicle() {
        if (vehicle == null) return;
        Entity old = vehicle;
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false)).isCanceled()) return;
        vehicle = null;
        old.passengers.remove(this);
    }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }

    // --- right clicks on the entity (the host's defaults: nothing happens)
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult interactAt(Player player, Vec3 localPos, InteractionHand hand) { return InteractionResult.PASS; }

    // --- removal
    public enum RemovalReason { DISCARDED }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        removeVehicle();
        // The vehicle is gone: riders leave it even where a handler would block a dismount.
        for (Entity p : List.copyOf(passengers)) { p.vehicle = null; passengers.remove(p); }
    }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    @Override public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", pos=" + position + (isRemoved() ? ", removed" : "") + "]";
    }
}
