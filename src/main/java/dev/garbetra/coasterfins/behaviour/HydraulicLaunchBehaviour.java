/*
 * Simulates a hydraulic launch plate that travels along a stored span of coaster track segments
 * attached to a block entity. The plate moves through the phases READY, FIRE and RETURNING. In
 * FIRE it speeds up by a force scaled by strength and by how taut it is. In RETURNING it is pulled
 * back at a speed set by the block's own shaft RPM, and on reaching the start it becomes READY
 * again. Position is kept as a fraction of the span length; the length comes from the path graph
 * or an estimate and is cached while the plate moves. The server tick advances only RETURNING and
 * pushes changes through notifyUpdate, while the client ticks both moving phases itself and
 * reconciles incoming packets in applyClientPlate.
 */
package dev.garbetra.coasterfins.behaviour;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.FinSpanSelection;
import dev.garbetra.coasterfins.logic.HydraulicLaunchRegistry;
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

public class HydraulicLaunchBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<HydraulicLaunchBehaviour> TYPE = new BehaviourType<>();
    public static final double REST_LENGTH = 0.45;

    /**
     * Kept within 1..100 by the setter and by read; it feeds the FIRE acceleration 38 + 1.35 ×
     * strength.
     */
    private int strengthValue = 50;

    private List<FinSpanSegment> spanSegments = List.of();
    private SpringLaunchPhase phase = SpringLaunchPhase.READY;
    /**
     * Fraction of the span covered, 0 at the start and 1 at the far end; platePrevS holds the
     * previous tick's value so rendering can interpolate between them.
     */
    private float plateS;
    private float platePrevS;
    /**
     * Speed in span-length units per second; tickMotion divides it by the span length to turn it
     * into a change of plateS.
     */
    private float plateV;
    /**
     * Stops register from adding this behaviour to the registry twice.
     */
    private boolean registered;
    /**
     * Set by tickMotion whenever the plate moved, then read and cleared by the server tick to
     * decide whether to send an update.
     */
    private boolean motionDirty;
    private boolean soundEnabled = true;
    private boolean particlesEnabled = true;

    /**
     * Span length reused by liveLength while the plate is moving; 0 forces a fresh measurement.
     */
    private double cachedLength;

    public HydraulicLaunchBehaviour(SmartBlockEntity be) {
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

    @Override
    public void tick() {
        Level level = this.getWorld();
        if (level == null) {
            return;
        }
        // register is guarded by its flag, so calling it every tick only adds the behaviour once
        // the span exists.
        if (this.hasSpan()) {
            this.register();
        }
        if (!this.hasSpan()) {
            return;
        }

        // The client steps both moving phases locally at 1/20 s per tick so the plate animates
        // between server packets; those packets are merged through applyClientPlate.
        if (level.isClientSide) {
            synchronized (this) {
                if (this.phase == SpringLaunchPhase.FIRE || this.phase == SpringLaunchPhase.RETURNING) {
                    this.tickMotion(1.0 / 20.0);
                }
            }
            return;
        }

        // Passing no player skips the look-direction choice, so only neighbour shafts, the current
        // shaft and the facing decide the axis here.
        this.ensureDriveShaft(null);

        boolean sync;
        // motionDirty is read and cleared under the same lock tickMotion uses, so a move marked
        // between the read and the clear is not lost.
        synchronized (this) {
            if (this.phase == SpringLaunchPhase.RETURNING) {
                this.tickMotion(1.0 / 20.0);
            }
            sync = this.motionDirty;
            this.motionDirty = false;
        }

        if (sync) {
            this.blockEntity.notifyUpdate();
        }
    }

    /** Advances the plate along the span by one step of {@code dt} seconds. */
    public synchronized void tickMotion(double dt) {
        if (dt <= 0.0 || !Double.isFinite(dt) || !this.hasSpan()) {
            return;
        }
        this.platePrevS = this.plateS;

        // Worked example: strength 50 gives peakAccel 105.5; with taut 1 and dt 0.05, plateV grows
        // by about 5.3 per tick until it hits the 72 cap. With plateV 20 on a 10-long span, plateS
        // advances 20 × 0.05 / 10 = 0.1.
        if (this.phase == SpringLaunchPhase.FIRE) {
            double taut = this.currentTaut();
            double peakAccel = 38.0 + this.getStrengthValue() * 1.35;
            this.plateV += (float) (peakAccel * taut * dt);
            if (this.plateV > 72.0f) {
                this.plateV = 72.0f;
            }
            if (this.plateV < 0.0f) {
                this.plateV = 0.0f;
            }
            // A floor of 0.75 keeps the division from blowing up on a very short or unmeasured
            // span.
            double length = Math.max(0.75, this.liveLength());
            this.plateS += (float) ((this.plateV * dt) / length);
            // Within 1.5% of the end the plate snaps to 1, stops, and switches to RETURNING, so it
            // does not creep on as taut approaches zero.
            if (this.plateS >= 0.985f) {
                this.plateS = 1.0f;
                this.plateV = 0.0f;
                this.phase = SpringLaunchPhase.RETURNING;
            }
            this.motionDirty = true;
            return;
        }

        if (this.phase == SpringLaunchPhase.RETURNING) {
            // With no shaft rotation the speed is 0, so the plate stays where it is and no update
            // is flagged. For example, 128 RPM gives 8 per second, which on a 16-long span moves
            // plateS back by 0.025 per tick.
            double speed = this.returnSpeed();
            if (speed > 0.0001) {
                double length = Math.max(0.75, this.liveLength());
                this.plateS -= (float) ((speed * dt) / length);
                if (this.plateS <= 0.0f) {
                    this.plateS = 0.0f;
                    this.plateV = 0.0f;
                    this.phase = SpringLaunchPhase.READY;
                }
                this.motionDirty = true;
            }
        }
    }

    @Override
    public void unload() {
        this.deregister();
        super.unload();
    }

    @Override
    public void destroy() {
        this.deregister();
        super.destroy();
    }

    private void register() {
        if (this.getWorld() != null && !this.registered) {
            HydraulicLaunchRegistry.add(this.getWorld(), this);
            this.registered = true;
        }
    }

    /**
     * The flag is cleared even when there is no world, so a later register can add the behaviour
     * again.
     */
    private void deregister() {
        if (this.registered && this.getWorld() != null) {
            HydraulicLaunchRegistry.remove(this.getWorld(), this);
        }
        this.registered = false;
    }

    public boolean isRemoved() {
        return this.blockEntity == null || this.blockEntity.isRemoved();
    }

    public boolean hasSpan() {
        return !this.spanSegments.isEmpty();
    }

    /**
     * Strongest redstone signal reaching this block from any side, or 0 when there is no world.
     */
    public int getSignal() {
        return this.getWorld() == null ? 0 : this.getWorld().getBestNeighborSignal(this.getPos());
    }

    public int getStrengthValue() {
        return this.strengthValue;
    }

    public void setStrengthValue(int strengthValue) {
        // Out-of-range input is clamped, for example 150 becomes 100. An update is sent only when
        // the stored value actually changes.
        int next = Mth.clamp(strengthValue, 1, 100);
        if (next != this.strengthValue) {
            this.strengthValue = next;
            this.blockEntity.notifyUpdate();
        }
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public boolean areParticlesEnabled() {
        return this.particlesEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        if (soundEnabled != this.soundEnabled) {
            this.soundEnabled = soundEnabled;
            this.blockEntity.notifyUpdate();
        }
    }

    public void setParticlesEnabled(boolean particlesEnabled) {
        if (particlesEnabled != this.particlesEnabled) {
            this.particlesEnabled = particlesEnabled;
            this.blockEntity.notifyUpdate();
        }
    }

    public List<FinSpanSegment> getSpanSegments() {
        return this.spanSegments;
    }

    public BlockPos controllerPos() {
        return this.getPos();
    }

    public synchronized SpringLaunchPhase getPhase() {
        return this.phase;
    }

    public synchronized void setPhase(SpringLaunchPhase phase) {
        // A null phase or the current phase does nothing, so repeated requests send no update.
        if (phase == null || phase == this.phase) {
            return;
        }
        this.phase = phase;
        // Entering FIRE gives the plate a starting speed of at least 4 and clears the cached
        // length, so liveLength measures the span once at launch.
        if (phase == SpringLaunchPhase.FIRE) {
            this.plateV = Math.max(this.plateV, 4.0f);
            this.cachedLength = 0.0;
        }
        // Entering READY puts the plate back at the start with no speed.
        if (phase == SpringLaunchPhase.READY) {
            this.plateS = 0.0f;
            this.plateV = 0.0f;
        }
        this.blockEntity.notifyUpdate();
    }

    public synchronized float plateS() {
        return this.plateS;
    }

    public synchronized float plateS(float partialTick) {
        // partialTick 0 gives the previous tick's position and 1 gives the current one.
        return Mth.lerp(partialTick, this.platePrevS, this.plateS);
    }

    public synchronized float plateV() {
        return this.plateV;
    }

    /** Tautness factor in [0, 1] from the plate's remaining stretch past the rest length. */
    public synchronized double currentTaut() {
        // Worked example: length 10 gives rest = min(0.65, 2.0) = 0.65. At plateS 0 the stretch is
        // 9.35 and taut = 9.35 / 9.35 = 1. At plateS 0.5 the stretch is 4.35, so taut ≈ 0.47. Near
        // the end the stretch drops to 0, so the push fades out.
        double length = Math.max(0.75, this.liveLength());
        double rest = Math.min(REST_LENGTH + length * 0.02, length * 0.20);
        double stretch = Math.max(0.0, (1.0 - this.plateS) * length - rest);
        return Mth.clamp(stretch / Math.max(0.35, length - rest), 0.0, 1.0);
    }

    /**
     * Points the anchor's drive shaft at the preferred axis. Preference order: a moving shaft
     * touching the anchor, an idle shaft touching the anchor, the anchor's existing shaft axis,
     * the player's look axis, and finally an axis derived from the anchor's facing.
     */
    public void ensureDriveShaft(ServerPlayer player) {
        // Only an anchorpoint block entity with a span has a shaft to adjust.
        if (!(this.blockEntity instanceof CoasterAnchorpointBlockEntity anchor) || !this.hasSpan()) {
            return;
        }

        Direction.Axis wanted = this.preferredDriveAxis(player, anchor);
        if (wanted == null) {
            return;
        }

        Direction.Axis current = anchor.getChainLiftShaftAxis();
        if (wanted.equals(current)) {
            return;
        }
        // Only auto-correct the axis when nothing is spinning.
        if (current != null && Math.abs(this.shaftRpm()) > 0.05f) {
            return;
        }
        // Any exception from swapping the shaft is swallowed, so the server tick carries on.
        try {
            anchor.setChainLiftShaft(wanted);
        } catch (Exception ignored) {
        }
    }

    private Direction.Axis preferredDriveAxis(
            ServerPlayer player,
            CoasterAnchorpointBlockEntity anchor
    ) {
        Level level = this.getWorld();
        BlockPos pos = this.getPos();
        if (level != null) {
            // Neighbour shafts come first, so a shaft placed against the anchor decides the axis
            // over a player's look direction.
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
        // Fallback for a vertical facing is X; every horizontal facing gives Y.
        Direction facing = this.blockEntity.getBlockState().getValue(CoasterAnchorpointBlock.FACING);
        return facing.getAxis() == Direction.Axis.Y ? Direction.Axis.X : Direction.Axis.Y;
    }

    /**
     * Axis of a shaft touching the anchor, or null if none. A spinning shaft wins over an idle
     * one; otherwise the first idle shaft found is used.
     */
    private static Direction.Axis axisFromNeighborShaft(Level level, BlockPos pos) {
        Direction.Axis idle = null;
        for (Direction dir : Direction.values()) {
            BlockPos npos = pos.relative(dir);
            BlockState nstate = level.getBlockState(npos);
            // A neighbour counts only if it is a rotating block whose shaft points back into the
            // anchor, which is checked from the neighbour's side with dir.getOpposite().
            if (nstate.getBlock() instanceof IRotate rotate && rotate.hasShaftTowards(level, npos, nstate, dir.getOpposite())) {
                BlockEntity nbe = level.getBlockEntity(npos);
                // Running shaft: use it immediately.
                if (nbe instanceof KineticBlockEntity kinetic
                        && Math.abs(kinetic.getSpeed()) > 0.05f) {
                    return dir.getAxis();
                }
                if (idle == null) {
                    idle = dir.getAxis();
                }
            }
        }
        return idle;
    }

    public float shaftRpm() {
        // Signed speed of this block entity itself if it is kinetic; a non-kinetic host reports 0.
        if (this.blockEntity instanceof KineticBlockEntity kinetic) {
            return kinetic.getSpeed();
        }
        return 0.0f;
    }

    public double returnSpeed() {
        // Linear in the absolute RPM: 256 RPM gives 16 per second and 64 RPM gives 4. Below 0.05
        // RPM there is no return.
        float rpm = Math.abs(this.shaftRpm());
        if (rpm < 0.05f) {
            return 0.0;
        }
        return (rpm / 256.0f) * 16.0;
    }

    public synchronized void setSpan(List<FinSpanSegment> segments) {
        // List.copyOf stores an unmodifiable copy, so later changes to the caller's list do not
        // reach this behaviour; a null list or a null element throws.
        this.spanSegments = List.copyOf(segments);
        this.phase = SpringLaunchPhase.READY;
        this.plateS = 0.0f;
        this.platePrevS = 0.0f;
        this.plateV = 0.0f;
        this.cachedLength = 0.0;

        // Setting a hydraulic span clears the span on the anchor-span, flywheel and drive-tire
        // behaviours of the same block entity when they hold one.
        AnchorSpanBehaviour fin = this.blockEntity.getBehaviour(AnchorSpanBehaviour.TYPE);
        if (fin != null && fin.hasSpan()) {
            fin.clearSpan();
        }
        FlywheelLaunchBehaviour flywheel = this.blockEntity.getBehaviour(FlywheelLaunchBehaviour.TYPE);
        if (flywheel != null && flywheel.hasSpan()) {
            flywheel.clearSpan();
        }
        DriveTiresBehaviour driveTires = this.blockEntity.getBehaviour(DriveTiresBehaviour.TYPE);
        if (driveTires != null && driveTires.hasSpan()) {
            driveTires.clearSpan();
        }

        this.register();
        this.blockEntity.notifyUpdate();
    }

    public synchronized void clearSpan() {
        // Registration is kept; tick adds the behaviour back only while a span exists, and
        // register never removes it.
        this.spanSegments = List.of();
        this.phase = SpringLaunchPhase.READY;
        this.plateS = 0.0f;
        this.platePrevS = 0.0f;
        this.plateV = 0.0f;
        this.cachedLength = 0.0;
        this.blockEntity.notifyUpdate();
    }

    private double liveLength() {
        // While the plate is moving, a cached length above 0.5 is reused so the path is not
        // rebuilt every tick. Otherwise the segments are resolved into a path, and if that path is
        // missing or 0.5 long or less, estimateLength is used instead.
        if ((this.phase == SpringLaunchPhase.FIRE || this.phase == SpringLaunchPhase.RETURNING)
                && this.cachedLength > 0.5) {
            return this.cachedLength;
        }
        Level level = this.getWorld();
        if (level != null) {
            CoasterPathGraphSpans.SpanPath path = FinSpanSelection.spanPathFromSegments(level, this.spanSegments, 0.0f);
            if (path != null && path.totalLength() > 0.5) {
                this.cachedLength = path.totalLength();
                return this.cachedLength;
            }
        }
        this.cachedLength = this.estimateLength();
        return this.cachedLength;
    }

    private synchronized void applyClientPlate(SpringLaunchPhase nextPhase, float nextS, float nextV) {
        // A resting client ignores a READY packet, or a RETURNING packet within 0.08 of the start,
        // so it does not replay a tiny return it never showed.
        if (this.phase == SpringLaunchPhase.READY &&
                (nextPhase == SpringLaunchPhase.READY
                        || (nextPhase == SpringLaunchPhase.RETURNING && nextS <= 0.08f))) {
            this.plateS = 0.0f;
            this.platePrevS = 0.0f;
            this.plateV = 0.0f;
            this.phase = SpringLaunchPhase.READY;
            return;
        }
        // If the client has already switched to RETURNING, a late FIRE packet near the end (0.90
        // or more) is dropped so the plate does not jump back into the launch.
        if (this.phase == SpringLaunchPhase.RETURNING
                && nextPhase == SpringLaunchPhase.FIRE
                && nextS >= 0.90f) {
            return;
        }
        // When both sides agree on a moving phase, the client keeps its own position unless it is
        // off by more than the allowed slack (0.18 in FIRE, 0.08 in RETURNING). For example,
        // client 0.40 and server 0.50 in FIRE differ by 0.10, so the position is kept and only the
        // speed is averaged.
        if (this.phase == nextPhase
                && (this.phase == SpringLaunchPhase.FIRE || this.phase == SpringLaunchPhase.RETURNING)) {
            float slop = this.phase == SpringLaunchPhase.FIRE ? 0.18f : 0.08f;
            if (Math.abs(nextS - this.plateS) > slop) {
                this.platePrevS = this.plateS;
                this.plateS = Mth.clamp(nextS, 0.0f, 1.0f);
                this.plateV = nextV;
            } else if (this.phase == SpringLaunchPhase.FIRE) {
                this.plateV = this.plateV * 0.5f + nextV * 0.5f;
            }
            return;
        }
        // Any other phase change takes the server state as is and forces the length to be measured
        // again.
        this.platePrevS = this.plateS;
        this.phase = nextPhase;
        this.plateS = nextS;
        this.plateV = nextV;
        this.cachedLength = 0.0;
    }

    private double estimateLength() {
        // With no segments the estimate is 8.
        if (this.spanSegments.isEmpty()) {
            return 8.0;
        }
        double sum = 0.0;
        for (FinSpanSegment segment : this.spanSegments) {
            // Each segment adds the distance between its endpoints times the share of t it covers,
            // with that share floored at 0.05 and each segment's share at least 0.5. For example,
            // endpoints 10 apart with t from 0.2 to 0.7 add 5; the total is never below 1.
            double dt = Math.abs(segment.tHi() - segment.tLo());
            double dist = Math.sqrt(segment.from().distSqr(segment.to()));
            sum += Math.max(0.5, dist * Math.max(dt, 0.05));
        }
        return Math.max(1.0, sum);
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        nbt.putString("CoasterfinsHydraulicPhase", this.phase.key());
        nbt.putFloat("CoasterfinsHydraulicPlateS", this.plateS);
        nbt.putFloat("CoasterfinsHydraulicPlateV", this.plateV);
        nbt.putInt("CoasterfinsHydraulicStrength", this.strengthValue);
        nbt.putBoolean("CoasterfinsHydraulicSound", this.soundEnabled);
        nbt.putBoolean("CoasterfinsHydraulicParticles", this.particlesEnabled);
        // Segments are written only when present, and read treats a missing list as an empty span.
        if (!this.spanSegments.isEmpty()) {
            ListTag list = new ListTag();
            for (FinSpanSegment segment : this.spanSegments) {
                list.add(segment.write());
            }
            nbt.put("CoasterfinsHydraulicSegments", list);
        }
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        SpringLaunchPhase nextPhase = SpringLaunchPhase.byKey(nbt.getString("CoasterfinsHydraulicPhase"));
        float nextS = nbt.getFloat("CoasterfinsHydraulicPlateS");
        float nextV = nbt.getFloat("CoasterfinsHydraulicPlateV");
        // Client packets are merged through applyClientPlate. Other reads take the stored state
        // directly, with platePrevS equal to plateS so interpolation does not jump.
        if (clientPacket) {
            this.applyClientPlate(nextPhase, nextS, nextV);
        } else {
            this.platePrevS = nextS;
            this.phase = nextPhase;
            this.plateS = nextS;
            this.plateV = nextV;
        }
        // A missing strength keeps the current value, while a missing sound or particle flag reads
        // as enabled.
        if (nbt.contains("CoasterfinsHydraulicStrength")) {
            this.strengthValue = Mth.clamp(nbt.getInt("CoasterfinsHydraulicStrength"), 1, 100);
        }
        this.soundEnabled = !nbt.contains("CoasterfinsHydraulicSound") || nbt.getBoolean("CoasterfinsHydraulicSound");
        this.particlesEnabled = !nbt.contains("CoasterfinsHydraulicParticles")
                || nbt.getBoolean("CoasterfinsHydraulicParticles");
        // The CoasterfinsHydraulicSegments list is preferred; CoasterfinsSpringSegments is
        // accepted when the first key is absent.
        String segKey = nbt.contains("CoasterfinsHydraulicSegments", Tag.TAG_LIST)
                ? "CoasterfinsHydraulicSegments"
                : nbt.contains("CoasterfinsSpringSegments", Tag.TAG_LIST)
                        ? "CoasterfinsSpringSegments"
                        : null;
        if (segKey != null) {
            List<FinSpanSegment> segments = new ArrayList<>();
            for (Tag t : nbt.getList(segKey, Tag.TAG_COMPOUND)) {
                segments.add(FinSpanSegment.read((CompoundTag) t));
            }
            // The cached length is cleared only when the loaded segments differ from the current
            // ones, so a repeat packet with the same span keeps the cached length.
            if (!segments.equals(this.spanSegments)) {
                this.cachedLength = 0.0;
            }
            this.spanSegments = List.copyOf(segments);
        } else {
            this.spanSegments = List.of();
        }
    }
}
