/*
 * Drive-tires module for a coaster anchor. It holds a span of track segments and reports whether
 * and how fast the tires drive, based on redstone power and the block's own kinetic speed. It
 * joins DriveTiresRegistry on initialize, on setSpan and on any tick while a span exists, and
 * leaves it on unload or destroy. On the client, each tick advances a tire angle from the shaft
 * RPM for interpolated rendering. On the server, each tick with a span makes sure the anchor has a
 * chain-lift shaft on a suitable axis. Setting a span clears the anchor-span, hydraulic and
 * flywheel modules on the same block, and the span and flags round-trip through NBT.
 */
package dev.garbetra.coasterfins.behaviour;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.logic.DriveTiresRegistry;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.chainlift.ChainLiftShaftAxis;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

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

/** Drive tires module: a span driven by the block's kinetic shaft. */
public class DriveTiresBehaviour extends BlockEntityBehaviour {

    /**
     * Shared key by which the block entity and the other span modules look up this behaviour.
     */
    public static final BehaviourType<DriveTiresBehaviour> TYPE = new BehaviourType<>();

    /**
     * Immutable list in which empty means no span; isDriving, tick and write all test for that.
     */
    private List<FinSpanSegment> spanSegments = List.of();
    /**
     * Current and previous tick's tire rotation. tireAngle(float) reads both under the object's
     * lock to interpolate between them.
     */
    private float tireAngle;
    private float tirePrevAngle;
    /**
     * Guards register and deregister so the registry sees at most one add per registration.
     */
    private boolean registered;
    /** Sound channel (mirrors {@link AnchorSpanBehaviour#setSoundEnabled}). */
    private boolean soundEnabled = true;
    /** Particle channel (mirrors {@link AnchorSpanBehaviour#setParticlesEnabled}). */
    private boolean particlesEnabled = true;

    public DriveTiresBehaviour(SmartBlockEntity be) {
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
            // This is cheap because of the registered flag. It also covers spans restored by read,
            // which does not register.
            register();
        }
        if (level.isClientSide) {
            // Shares the object lock with tireAngle(float), setSpan and clearSpan, so a reader
            // never sees one angle updated without the other.
            synchronized (this) {
                tirePrevAngle = tireAngle;
                // At 64 RPM the angle grows by 22.4 per tick; negative RPM turns it the other way.
                tireAngle += shaftRpm() * 0.35F;
            }
            return;
        }
        if (hasSpan()) {
            // Passing no player means the axis is chosen without reference to anyone's view.
            ensureDriveShaft(null);
        }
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
        if (getWorld() != null && !registered) {
            DriveTiresRegistry.add(getWorld(), this);
            registered = true;
        }
    }

    private void deregister() {
        if (registered && getWorld() != null) {
            DriveTiresRegistry.remove(getWorld(), this);
        }
        // Cleared even without a world, so a later register can add again.
        registered = false;
    }

    public boolean isRemoved() {
        return blockEntity == null || blockEntity.isRemoved();
    }

    public boolean hasSpan() {
        return !spanSegments.isEmpty();
    }

    public int getSignal() {
        // Strongest redstone power from any neighbour, from 0 to 15; 0 when there is no world.
        return getWorld() == null ? 0 : getWorld().getBestNeighborSignal(getPos());
    }

    /** {@code true} if sounds are enabled (default on). */
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /** {@code true} if particles are enabled (default on). */
    public boolean areParticlesEnabled() {
        return particlesEnabled;
    }

    public void setSoundEnabled(boolean value) {
        if (value != soundEnabled) {
            soundEnabled = value;
            // Notifies only on an actual change, which avoids redundant syncs.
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

    /**
     * Returns the first segment whose matches accepts the hit's edge and t, so earlier segments
     * win where spans overlap. Returns null for a null hit or when nothing matches.
     */
    public FinSpanSegment matchingSegment(CoasterPathTrackFrame.GraphHit hit) {
        if (hit == null) {
            return null;
        }
        for (FinSpanSegment segment : spanSegments) {
            if (segment.matches(hit.edge(), hit.t())) {
                return segment;
            }
        }
        return null;
    }

    public synchronized float tireAngle(float partialTick) {
        // Linear blend: partialTick 0 gives the previous angle and 1 the current one.
        return Mth.lerp(partialTick, tirePrevAngle, tireAngle);
    }

    /** Drives only with a span, a redstone signal and a spinning shaft. */
    public boolean isDriving() {
        // The 0.05 threshold treats near-zero shaft speeds as stopped.
        return hasSpan()
                && getSignal() > 0
                && Math.abs(shaftRpm()) > 0.05F;
    }

    /** Tire drive speed from the shaft RPM (sign = direction). */
    public double tireSpeed() {
        float rpm = shaftRpm();
        // Uses the same 0.05 dead zone as isDriving, so a stopped shaft gives exactly 0.
        if (Math.abs(rpm) < 0.05F) {
            return 0.0;
        }
        // Scales 256 RPM to 16, keeping the sign: 64 RPM gives 4.0 and -128 RPM gives -8.0.
        return (rpm / 256.0F) * 16.0;
    }

    /** Put the anchor's shaft on the preferred drive axis unless it is already there or spinning. */
    public void ensureDriveShaft(ServerPlayer player) {
        // Only anchorpoint block entities carry a chain-lift shaft, and without a span nothing is
        // changed.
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
        // Do not re-axis a shaft that is already spinning.
        if (current != null && Math.abs(shaftRpm()) > 0.05F) {
            // A missing shaft (current is null) may still be placed whatever the speed reads.
            return;
        }
        try {
            anchor.setChainLiftShaft(wanted);
        } catch (Exception ignored) {
            // Leave the shaft unchanged if it cannot be placed.
        }
    }

    /** Axis for the drive shaft: a connected neighbour, the existing shaft, the player's view, or one from the facing. */
    private Direction.Axis preferredDriveAxis(ServerPlayer player, CoasterAnchorpointBlockEntity anchor) {
        Level level = getWorld();
        BlockPos pos = getPos();
        if (level != null) {
            Direction.Axis fromNeighbor = axisFromNeighborShaft(level, pos);
            if (fromNeighbor != null) {
                return fromNeighbor;
            }
        }
        // An existing shaft keeps its axis when no neighbour suggests a different one.
        if (anchor.hasChainLiftShaft()) {
            return anchor.getChainLiftShaftAxis();
        }
        if (player != null && level != null) {
            // Resolves the player's eye position against the block and reduces it to its dominant
            // axis. A null result falls through to the facing rule.
            Vec3 fromEye = ChainLiftShaftAxis.resolveFromEye(level, pos, player.getEyePosition());
            Direction.Axis axis = ChainLiftShaftAxis.toDominantAxis(fromEye);
            if (axis != null) {
                return axis;
            }
        }
        Direction facing = blockEntity.getBlockState().getValue(CoasterAnchorpointBlock.FACING);
        // Picks an axis crossing the facing: a vertical facing gives X, and any horizontal facing
        // gives Y.
        return facing.getAxis() == Direction.Axis.Y ? Direction.Axis.X : Direction.Axis.Y;
    }

    /** Axis of a connected kinetic machine, preferring one that is actually spinning. */
    private static Direction.Axis axisFromNeighborShaft(Level level, BlockPos pos) {
        Direction.Axis idle = null;
        // Checks all six sides. A side counts only if the neighbour's block implements IRotate and
        // reports a shaft pointing back at this block.
        for (Direction dir : Direction.values()) {
            BlockPos npos = pos.relative(dir);
            BlockState nstate = level.getBlockState(npos);
            if (!(nstate.getBlock() instanceof IRotate rotate) || !rotate.hasShaftTowards(level, npos, nstate, dir.getOpposite())) {
                continue;
            }
            BlockEntity nbe = level.getBlockEntity(npos);
            // A spinning neighbour returns at once. Otherwise the first idle connected axis, in
            // Direction.values() order, is kept as a fallback.
            if (nbe instanceof KineticBlockEntity kinetic && Math.abs(kinetic.getSpeed()) > 0.05F) {
                return dir.getAxis();
            }
            if (idle == null) {
                idle = dir.getAxis();
            }
        }
        // Null when no side has a connected shaft, which sends the caller on to its next choice.
        return idle;
    }

    public float shaftRpm() {
        // Speed of this block entity itself when it is kinetic. Otherwise 0, which makes isDriving
        // false and tireSpeed 0.
        if (blockEntity instanceof KineticBlockEntity kinetic) {
            return kinetic.getSpeed();
        }
        return 0.0F;
    }

    public synchronized void setSpan(List<FinSpanSegment> segments) {
        // Copies the segments and zeroes both angles, so the tires start from rest for the new
        // span.
        spanSegments = List.copyOf(segments);
        tireAngle = 0;
        tirePrevAngle = 0;
        // Clears any anchor-span, hydraulic or flywheel span on this block, so this span replaces
        // them.
        AnchorSpanBehaviour fin = blockEntity.getBehaviour(AnchorSpanBehaviour.TYPE);
        if (fin != null && fin.hasSpan()) {
            fin.clearSpan();
        }
        HydraulicLaunchBehaviour hydraulic = blockEntity.getBehaviour(HydraulicLaunchBehaviour.TYPE);
        if (hydraulic != null && hydraulic.hasSpan()) {
            hydraulic.clearSpan();
        }
        FlywheelLaunchBehaviour flywheel = blockEntity.getBehaviour(FlywheelLaunchBehaviour.TYPE);
        if (flywheel != null && flywheel.hasSpan()) {
            flywheel.clearSpan();
        }
        // Registers again in case initialize ran before the world was available.
        register();
        blockEntity.notifyUpdate();
    }

    public synchronized void clearSpan() {
        // Registration stays in place; only unload or destroy deregisters.
        spanSegments = List.of();
        tireAngle = 0;
        tirePrevAngle = 0;
        blockEntity.notifyUpdate();
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        nbt.putBoolean("CoasterfinsDriveTiresSound", soundEnabled);
        nbt.putBoolean("CoasterfinsDriveTiresParticles", particlesEnabled);
        // Segments are written only for a non-empty span; read treats the missing key as no span.
        if (!spanSegments.isEmpty()) {
            ListTag list = new ListTag();
            for (FinSpanSegment segment : spanSegments) {
                list.add(segment.write());
            }
            nbt.put("CoasterfinsDriveTiresSegments", list);
        }
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        // Missing flags default to on.
        soundEnabled = !nbt.contains("CoasterfinsDriveTiresSound") || nbt.getBoolean("CoasterfinsDriveTiresSound");
        particlesEnabled = !nbt.contains("CoasterfinsDriveTiresParticles")
                || nbt.getBoolean("CoasterfinsDriveTiresParticles");
        // Each list entry is read as a compound tag. An absent list resets the span to empty.
        if (nbt.contains("CoasterfinsDriveTiresSegments", Tag.TAG_LIST)) {
            List<FinSpanSegment> segments = new ArrayList<>();
            for (Tag t : nbt.getList("CoasterfinsDriveTiresSegments", Tag.TAG_COMPOUND)) {
                segments.add(FinSpanSegment.read((CompoundTag) t));
            }
            spanSegments = List.copyOf(segments);
        } else {
            spanSegments = List.of();
        }
    }
}
