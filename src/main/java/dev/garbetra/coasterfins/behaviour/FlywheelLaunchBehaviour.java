/*
 * Simulates a flywheel-driven launch plate that travels along a span of track segments attached to
 * a block entity. On the server each tick, stored energy rises or falls toward a target set by the
 * attached shaft's speed, and a returning plate is moved back. On the client, the wheel angle is
 * advanced and the plate's motion is predicted locally during FIRE and RETURNING. The phase goes
 * READY, then FIRE through setPhase, then RETURNING when the plate reaches the end, then READY
 * when it is home again. Ticks, accessors and NBT reads share this state under the instance
 * monitor, and incoming client packets are merged through applyClientPlate rather than copied.
 */
package dev.garbetra.coasterfins.behaviour;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.garbetra.coasterfins.logic.FlywheelLaunchRegistry;
import dev.garbetra.coasterfins.logic.SpringLaunchPhase;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftShaftAxis;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphSpans;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FlywheelLaunchBehaviour extends BlockEntityBehaviour {
    /**
     * Key used with getBehaviour to look this behaviour up on a block entity, just as setSpan does
     * for the other launch behaviours.
     */
    public static final BehaviourType<FlywheelLaunchBehaviour> TYPE = new BehaviourType<>();

    /**
     * Kept within 1 to 100 by the setter and by read; it scales the launch kick in setPhase and
     * the acceleration in tickMotion.
     */
    private int strengthValue = 50;
    private List<FinSpanSegment> spanSegments = List.of();
    private SpringLaunchPhase phase = SpringLaunchPhase.READY;
    /**
     * Plate position as a fraction of the span, 0 at rest and 1 at the end; plateV is in span
     * length units per second and is divided by the length to get progress.
     */
    private float plateS;
    private float platePrevS;
    private float plateV;
    /**
     * Flywheel charge from 0 to 1; spinEnergy moves it toward shaft rpm / 256, and firing drains
     * it.
     */
    private float stored;
    private float storedPrev;
    private float wheelAngle;
    private float wheelPrevAngle;
    /**
     * Stops register from adding this behaviour to the registry twice.
     */
    private boolean registered;
    /**
     * Set under the lock whenever motion or charge changes enough to sync; tick clears it and
     * sends one update.
     */
    private boolean motionDirty;
    private boolean soundEnabled = true;
    private boolean particlesEnabled = true;
    /**
     * A value of 0 means "measure again"; liveLength ignores cached values of 0.5 or less.
     */
    private double cachedLength;

    public FlywheelLaunchBehaviour(SmartBlockEntity be) {
        super(be);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @Override
    public void initialize() {
        super.initialize();
        register();
    }

    public void tick() {
        Level level = getWorld();
        if (level == null) {
            return;
        }
        if (hasSpan()) {
            // Safe to call on every tick because the registered flag makes it a no-op; it only
            // adds the behaviour again after a deregister.
            register();
        }
        if (level.isClientSide) {
            synchronized (this) {
                wheelPrevAngle = wheelAngle;
                // At full charge the wheel turns 21 angle units per tick; at zero charge it stops.
                wheelAngle += stored * 21F;
                if (hasSpan() && (phase == SpringLaunchPhase.FIRE || phase == SpringLaunchPhase.RETURNING)) {
                    tickMotion(0.05);
                }
            }
            return;
        }
        // A null player skips the eye-direction step in preferredDriveAxis, so only neighbours,
        // the existing shaft or facing decide the axis.
        ensureDriveShaft(null);
        boolean sync;
        // The server tick advances only RETURNING here; FIRE is not advanced by this method.
        synchronized (this) {
            spinEnergy(0.05);
            if (phase == SpringLaunchPhase.RETURNING) {
                tickMotion(0.05);
            }
            sync = motionDirty;
            motionDirty = false;
        }
        // notifyUpdate is called after the monitor is released, using the flag that was read and
        // cleared while it was held.
        if (sync)
            blockEntity.notifyUpdate();
    }

    /**
     * Runs one time step of dt seconds. Example in FIRE at strength 50: accel = 54 + 90 = 144, so
     * at dt 0.05 plateV gains 7.2 per step, up to 82; over a length of 20 the plate moves 7.2 ×
     * 0.05 / 20 = 0.018 of the span per step at that speed. Stored drops by 0.0375 per step.
     */
    public synchronized void tickMotion(double dt) {
        if (dt <= 0.0 || !Double.isFinite(dt) || !hasSpan()) {
            return;
        }

        platePrevS = plateS;
        if (phase == SpringLaunchPhase.FIRE) {
            storedPrev = stored;
            stored = Math.max(0F, stored - (float) (0.75 * dt));
            double accel = 54.0 + getStrengthValue() * 1.8;
            plateV += (float) (accel * dt);
            if (plateV > 82F) {
                plateV = 82F;
            }
            if (plateV < 0F) {
                plateV = 0F;
            }
            // The 0.75 floor keeps a tiny or zero length from making the plate jump across the
            // span.
            double length = Math.max(0.75, liveLength());
            plateS += (float) (plateV * dt / length);
            // Once the plate is past 0.985 it snaps to exactly 1 and starts returning, so rounding
            // cannot leave it just short of the end.
            if (plateS >= 0.985F) {
                plateS = 1F;
                plateV = 0F;
                phase = SpringLaunchPhase.RETURNING;
            }
            motionDirty = true;
            return;
        }

        if (phase == SpringLaunchPhase.RETURNING) {
            double speed = returnSpeed();
            // With the shaft idle the plate stays where it is and nothing is marked dirty.
            if (speed <= 0.0001) {
                return;
            }
            double length = Math.max(0.75, liveLength());
            // Example: at 128 rpm returnSpeed is 8, so over a length of 20 the plate falls by 0.02
            // per 0.05 step and needs 50 steps to return from 1.
            plateS -= (float) (speed * dt / length);
            if (plateS <= 0F) {
                plateS = 0F;
                plateV = 0F;
                phase = SpringLaunchPhase.READY;
            }
            motionDirty = true;
        }
    }

    /**
     * Skipped during FIRE so the drain from firing is not refilled mid-launch. Charging runs at
     * 0.18 per second (0.009 per 0.05 step), so reaching full charge at 256 rpm takes about 111
     * steps. Draining runs at 0.03 per second (0.0015 per step).
     */
    private void spinEnergy(double dt) {
        if (phase == SpringLaunchPhase.FIRE) {
            return;
        }
        float prev = stored;
        storedPrev = stored;
        float rpm = Math.abs(shaftRpm());
        float target = Mth.clamp(rpm / 256F, 0F, 1F);
        if (stored < target) {
            stored = Math.min(target, stored + (float) (0.18 * dt));
        } else if (stored > target) {
            stored = Math.max(target, stored - (float) (0.03 * dt));
        }
        // Steady draining of 0.0015 per step stays under this 0.002 threshold and sends no sync,
        // while charging at 0.009 per step does.
        if (Math.abs(stored - prev) > 0.002F)
            motionDirty = true;
    }

    @Override
    public void unload() {
        deregister();
        super.unload();
    }

    @Override
    public void destroy() {
        deregister();
        super.destroy();
    }

    private void register() {
        if (getWorld() == null || registered) {
            return;
        }
        FlywheelLaunchRegistry.add(getWorld(), this);
        registered = true;
    }

    private void deregister() {
        if (registered && getWorld() != null) {
            FlywheelLaunchRegistry.remove(getWorld(), this);
        }
        // The flag is cleared even when there is no level, so a later register can add the
        // behaviour again.
        registered = false;
    }

    public boolean isRemoved() {
        return blockEntity == null || blockEntity.isRemoved();
    }

    public boolean hasSpan() {
        return !spanSegments.isEmpty();
    }

    /**
     * Strongest redstone signal from any neighbour, or 0 when there is no level.
     */
    public int getSignal() {
        return getWorld() == null ? 0 : getWorld().getBestNeighborSignal(getPos());
    }

    public int getStrengthValue() {
        return strengthValue;
    }

    /**
     * Out-of-range values are clamped; an update is sent only when the clamped value differs.
     */
    public void setStrengthValue(int value) {
        int next = Mth.clamp(value, 1, 100);
        if (next != strengthValue) {
            strengthValue = next;
            blockEntity.notifyUpdate();
        }
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean areParticlesEnabled() {
        return particlesEnabled;
    }

    public void setSoundEnabled(boolean value) {
        if (value != soundEnabled) {
            soundEnabled = value;
            blockEntity.notifyUpdate();
        }
    }

    public void setParticlesEnabled(boolean value) {
        if (value != particlesEnabled) {
            particlesEnabled = value;
            blockEntity.notifyUpdate();
        }
    }

    public List<FinSpanSegment> getSpanSegments() {
        return spanSegments;
    }

    public BlockPos controllerPos() {
        return getPos();
    }

    public synchronized SpringLaunchPhase getPhase() {
        return phase;
    }

    /**
     * Entering FIRE gives the plate a starting velocity of at least 5 + strength × 0.08 (9 at
     * strength 50, 13 at 100) and clears the cached length so it is measured at launch. Entering
     * READY puts the plate back at rest.
     */
    public synchronized void setPhase(SpringLaunchPhase next) {
        if (next == null || next == phase) {
            return;
        }
        phase = next;
        if (next == SpringLaunchPhase.FIRE) {
            plateV = Math.max(plateV, 5F + getStrengthValue() * 0.08F);
            cachedLength = 0.0;
        }
        if (next == SpringLaunchPhase.READY) {
            plateS = 0F;
            plateV = 0F;
        }
        blockEntity.notifyUpdate();
    }

    public synchronized float plateS() {
        return plateS;
    }

    /**
     * Interpolates between the last two ticks for rendering; stored(float) and wheelAngle(float)
     * do the same.
     */
    public synchronized float plateS(float partialTick) {
        return Mth.lerp(partialTick, platePrevS, plateS);
    }

    public synchronized float plateV() {
        return plateV;
    }

    public synchronized float stored() {
        return stored;
    }

    public synchronized float stored(float partialTick) {
        return Mth.lerp(partialTick, storedPrev, stored);
    }

    public synchronized float wheelAngle(float partialTick) {
        return Mth.lerp(partialTick, wheelPrevAngle, wheelAngle);
    }

    /**
     * Acts only on anchorpoint block entities that have a span. Any exception from
     * setChainLiftShaft is swallowed so the tick carries on.
     */
    public void ensureDriveShaft(ServerPlayer player) {
        if (!(blockEntity instanceof CoasterAnchorpointBlockEntity anchor) || !hasSpan()) {
            return;
        }
        Direction.Axis wanted = preferredDriveAxis(player, anchor);
        if (wanted == null) {
            return;
        }
        Direction.Axis current = anchor.getChainLiftShaftAxis();
        if (wanted.equals(current)) {
            return;
        }
        // Never re-orient a shaft that is currently turning
        if (current != null && Math.abs(shaftRpm()) > 0.05F) {
            return;
        }
        try {
            anchor.setChainLiftShaft(wanted);
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses an axis in this order: an adjacent shaft, then the anchor's existing shaft, then the
     * player's eye direction, then a fallback from FACING (X when facing is vertical, otherwise
     * Y).
     */
    private Direction.Axis preferredDriveAxis(ServerPlayer player, CoasterAnchorpointBlockEntity anchor) {
        Level level = getWorld();
        BlockPos pos = getPos();
        if (level != null) {
            Direction.Axis fromNeighbor = axisFromNeighborShaft(level, pos);
            if (fromNeighbor != null) {
                return fromNeighbor;
            }
        }
        if (anchor.hasChainLiftShaft()) {
            return anchor.getChainLiftShaftAxis();
        }
        if (player != null && level != null) {
            Vec3 fromEye = ChainLiftShaftAxis.resolveFromEye(level, pos, player.getEyePosition());
            Direction.Axis axis = ChainLiftShaftAxis.toDominantAxis(fromEye);
            if (axis != null) {
                return axis;
            }
        }
        Direction facing = anchor.getBlockState().getValue(CoasterAnchorpointBlock.FACING);
        return facing.getAxis() == Direction.Axis.Y ? Direction.Axis.X : Direction.Axis.Y;
    }

    /**
     * A turning neighbour whose shaft faces this block wins at once. Otherwise the first idle one,
     * in Direction.values() order, is returned, or null if there is none.
     */
    private static Direction.Axis axisFromNeighborShaft(Level level, BlockPos pos) {
        Direction.Axis idle = null;
        for (Direction dir : Direction.values()) {
            BlockPos npos = pos.relative(dir);
            BlockState nstate = level.getBlockState(npos);
            if (nstate.getBlock() instanceof IRotate rotate
                    && rotate.hasShaftTowards(level, npos, nstate, dir.getOpposite())) {
                BlockEntity nbe = level.getBlockEntity(npos);
                if (nbe instanceof KineticBlockEntity kinetic && Math.abs(kinetic.getSpeed()) > 0.05F) {
                    return dir.getAxis();
                }
                if (idle == null) {
                    idle = dir.getAxis();
                }
            }
        }
        return idle;
    }

    /**
     * Signed speed of this block entity's own shaft, or 0 if it is not kinetic.
     */
    public float shaftRpm() {
        if (blockEntity instanceof KineticBlockEntity kinetic) {
            return kinetic.getSpeed();
        }
        return 0F;
    }

    /**
     * Scales linearly to 16 at 256 rpm. For example, 64 rpm gives 4, and anything below 0.05 rpm
     * gives 0.
     */
    public double returnSpeed() {
        float rpm = Math.abs(shaftRpm());
        if (rpm < 0.05F) {
            return 0.0;
        }
        return (rpm / 256F) * 16.0;
    }

    /**
     * Resets all motion, charge and wheel state. It also clears any span held by the fin,
     * hydraulic or drive-tire behaviour on the same block entity, so only one of them owns a span
     * at a time.
     */
    public synchronized void setSpan(List<FinSpanSegment> segments) {
        spanSegments = List.copyOf(segments);
        phase = SpringLaunchPhase.READY;
        plateS = 0F;
        platePrevS = 0F;
        plateV = 0F;
        stored = 0F;
        storedPrev = 0F;
        wheelAngle = 0F;
        wheelPrevAngle = 0F;
        cachedLength = 0.0;
        AnchorSpanBehaviour fin = blockEntity.getBehaviour(AnchorSpanBehaviour.TYPE);
        if (fin != null && fin.hasSpan()) {
            fin.clearSpan();
        }
        HydraulicLaunchBehaviour hydraulic = blockEntity.getBehaviour(HydraulicLaunchBehaviour.TYPE);
        if (hydraulic != null && hydraulic.hasSpan()) {
            hydraulic.clearSpan();
        }
        DriveTiresBehaviour driveTires = blockEntity.getBehaviour(DriveTiresBehaviour.TYPE);
        if (driveTires != null && driveTires.hasSpan()) {
            driveTires.clearSpan();
        }
        register();
        blockEntity.notifyUpdate();
    }

    /**
     * Unlike setSpan, this keeps the wheel angle and does not deregister; tick stops calling
     * register only because hasSpan is now false.
     */
    public synchronized void clearSpan() {
        spanSegments = List.of();
        phase = SpringLaunchPhase.READY;
        plateS = 0F;
        platePrevS = 0F;
        plateV = 0F;
        stored = 0F;
        storedPrev = 0F;
        cachedLength = 0.0;
        blockEntity.notifyUpdate();
    }

    /**
     * While the plate moves, a cached length above 0.5 is reused. Otherwise the measured path
     * length is tried, and if it is 0.5 or less, estimateLength is used.
     */
    private double liveLength() {
        // Keep the length fixed while the plate is moving
        if (phase == SpringLaunchPhase.FIRE || phase == SpringLaunchPhase.RETURNING) {
            if (cachedLength > 0.5) {
                return cachedLength;
            }
        }
        Level level = getWorld();
        if (level != null) {
            CoasterPathGraphSpans.SpanPath path = FinSpanSelection.spanPathFromSegments(level, spanSegments, 0F);
            if (path != null && path.totalLength() > 0.5) {
                cachedLength = path.totalLength();
                return cachedLength;
            }
        }
        cachedLength = estimateLength();
        return cachedLength;
    }

    // Merges server plate state into the locally simulated one, only snapping on large deviations
    private synchronized void applyClientPlate(SpringLaunchPhase nextPhase, float nextS, float nextV) {
        // When the client is at rest and the server reports rest, or a return within 0.08 of home,
        // the client stays at rest.
        if (phase == SpringLaunchPhase.READY
                && (nextPhase == SpringLaunchPhase.READY || (nextPhase == SpringLaunchPhase.RETURNING && nextS <= 0.08F))) {
            plateS = 0F;
            platePrevS = 0F;
            plateV = 0F;
            phase = SpringLaunchPhase.READY;
            return;
        }
        // The client has already predicted the end of the launch, so a late FIRE report near the
        // end is ignored.
        if (phase == SpringLaunchPhase.RETURNING && nextPhase == SpringLaunchPhase.FIRE && nextS >= 0.9F) {
            return;
        }
        // Within the same moving phase, the plate snaps only if it is off by more than the slop.
        // Example in FIRE: local 0.40 against server 0.50 differs by 0.10, which is under 0.18, so
        // the position is kept and the velocity is averaged.
        if (phase == nextPhase && (phase == SpringLaunchPhase.FIRE || phase == SpringLaunchPhase.RETURNING)) {
            float slop = phase == SpringLaunchPhase.FIRE ? 0.18F : 0.08F;
            if (Math.abs(nextS - plateS) > slop) {
                platePrevS = plateS;
                plateS = Mth.clamp(nextS, 0F, 1F);
                plateV = nextV;
            } else if (phase == SpringLaunchPhase.FIRE) {
                plateV = plateV * 0.5F + nextV * 0.5F;
            }
            return;
        }
        // On a phase mismatch, the server's state is taken whole and the length is measured again.
        platePrevS = plateS;
        phase = nextPhase;
        plateS = nextS;
        plateV = nextV;
        cachedLength = 0.0;
    }

    /**
     * Each segment adds its from-to distance times its parameter range, at least 0.5. Example: 10
     * blocks apart with t from 0.2 to 0.7 gives 10 × 0.5 = 5. The range is floored at 0.05, the
     * total at 1, and an empty span gives 8.
     */
    private double estimateLength() {
        if (spanSegments.isEmpty()) {
            return 8.0;
        }
        double sum = 0.0;
        for (FinSpanSegment segment : spanSegments) {
            double dt = Math.abs(segment.tHi() - segment.tLo());
            double dist = Math.sqrt(segment.from().distSqr(segment.to()));
            sum += Math.max(0.5, dist * Math.max(dt, 0.05));
        }
        return Math.max(1.0, sum);
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        nbt.putString("CoasterfinsFlywheelPhase", phase.key());
        nbt.putFloat("CoasterfinsFlywheelPlateS", plateS);
        nbt.putFloat("CoasterfinsFlywheelPlateV", plateV);
        nbt.putFloat("CoasterfinsFlywheelStored", stored);
        nbt.putInt("CoasterfinsFlywheelStrength", strengthValue);
        nbt.putBoolean("CoasterfinsFlywheelSound", soundEnabled);
        nbt.putBoolean("CoasterfinsFlywheelParticles", particlesEnabled);
        // Segments are written only when the span is non-empty; read treats a missing list as an
        // empty span.
        if (!spanSegments.isEmpty()) {
            ListTag list = new ListTag();
            for (FinSpanSegment segment : spanSegments) {
                list.add(segment.write());
            }
            nbt.put("CoasterfinsFlywheelSegments", list);
        }
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        SpringLaunchPhase nextPhase = SpringLaunchPhase.byKey(nbt.getString("CoasterfinsFlywheelPhase"));
        float nextS = nbt.getFloat("CoasterfinsFlywheelPlateS");
        float nextV = nbt.getFloat("CoasterfinsFlywheelPlateV");
        // Client packets go through the merge so local prediction is not overwritten; any other
        // read takes the stored values directly.
        if (clientPacket) {
            applyClientPlate(nextPhase, nextS, nextV);
        } else {
            platePrevS = nextS;
            phase = nextPhase;
            plateS = nextS;
            plateV = nextV;
        }
        float nextStored = nbt.getFloat("CoasterfinsFlywheelStored");
        if (!clientPacket) {
            storedPrev = nextStored;
            stored = nextStored;
        } else if (phase == SpringLaunchPhase.FIRE) {
            if (Math.abs(nextStored - stored) > 0.25F) {
                storedPrev = stored;
                stored = nextStored;
            }
        } else {
            storedPrev = stored;
            stored = nextStored;
        }
        // When the key is absent, the current strength is kept.
        if (nbt.contains("CoasterfinsFlywheelStrength")) {
            strengthValue = Mth.clamp(nbt.getInt("CoasterfinsFlywheelStrength"), 1, 100);
        }
        // Missing flags read as enabled.
        soundEnabled = !nbt.contains("CoasterfinsFlywheelSound") || nbt.getBoolean("CoasterfinsFlywheelSound");
        particlesEnabled = !nbt.contains("CoasterfinsFlywheelParticles") || nbt.getBoolean("CoasterfinsFlywheelParticles");
        if (nbt.contains("CoasterfinsFlywheelSegments", Tag.TAG_LIST)) {
            List<FinSpanSegment> segments = new ArrayList<>();
            for (Tag t : nbt.getList("CoasterfinsFlywheelSegments", Tag.TAG_COMPOUND)) {
                segments.add(FinSpanSegment.read((CompoundTag) t));
            }
            // The cached length is cleared only when the segments actually changed, so repeated
            // syncs of the same span keep a length measured mid-launch.
            if (!segments.equals(spanSegments)) {
                cachedLength = 0.0;
            }
            spanSegments = List.copyOf(segments);
        } else {
            spanSegments = List.of();
        }
    }
}
