package dev.garbetra.coasterfins.block;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import dev.garbetra.coasterfins.logic.CoasterSeatRegistry;
import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.registry.CFBlockEntities;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.lang3.tuple.Pair;
import org.joml.Vector3d;

/**
 * Cart seat block entity with a redstone link receiver and a configurable
 * <strong>min/max range</strong> in blocks (default {@code 8} / {@code 64}).
 *
 * <p>Signal is distance-faded between the two ranges: at/inside {@code minRange}
 * the received strength is full; at {@code maxRange} it is zero; in between it
 * scales linearly. Outside {@code maxRange} nothing is received. Distance is
 * between the world centers of this seat and the transmitter. With both
 * frequency slots empty, no signal passes.
 * Seat powered {@code = receivedSignal > 0}.
 */
public class CoasterSeatBlockEntity extends SmartBlockEntity {

    /** Upper bound for the range values, in blocks. */
    public static final int RANGE_LIMIT = 256;

    /**
     * Bar travel per client tick: a full move from 1 to 0 takes 13 ticks (1 / 0.08 = 12.5).
     */
    private static final float ANIM_SPEED = 0.08F;
    /** ~0.25s at 20 TPS. */
    private static final long OCCUPIED_LINGER = 5L;

    private LinkBehaviour link;
    private int receivedSignal; // 0..15 after distance fade

    /** Fade ranges, in blocks. */
    public int minRange = 8;
    public int maxRange = 64;
    /**
     * RANGE_LIMIT stands for "no transmitter found".
     */
    private double distanceToClosest = RANGE_LIMIT;

    private boolean powered;   // received > 0 → bar up
    /** 1 while the bar is down, 0 while it is up. Eased per tick on the client. */
    public float barProgress = 1F;
    public float prevBarProgress = 1F;
    /**
     * On the first client tick the bar jumps to its target, so a freshly loaded seat does not
     * animate open or shut.
     */
    private boolean snapped;
    private boolean registered;

    /** Last tick when a rider occupied this seat. */
    private long lastOccupiedTick = Long.MIN_VALUE;
    /** Accumulates 1 per {@link #markOccupied()} call this tick, folded in {@link #tick()}. */
    private int ridersPulse;
    /** Debounced rider count {@link #occupiedCount()} reads. */
    private int ridersLatched;

    private RestraintBarType barType = RestraintBarType.OVER_SHOULDER;

    public CoasterSeatBlockEntity(final BlockPos pos, final BlockState state) {
        this(CFBlockEntities.COASTER_SEAT.get(), pos, state);
    }

    protected CoasterSeatBlockEntity(final BlockEntityType<?> type,
                                     final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    /** Number of seats in this block. */
    public int seatCount() { return 1; }

    /** Current rider count, at most {@link #seatCount()}. */
    public int occupiedCount() {
        int n = this.ridersLatched;
        // Within the linger window, a seat with no latched count still reports one rider.
        if (n <= 0 && this.isOccupied()) n = 1;
        return Math.min(this.seatCount(), n);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
        final Pair<ValueBoxTransform, ValueBoxTransform> slots =
                ValueBoxTransform.Dual.makeSlots(SeatFrequencySlot::new);
        // The callback does nothing; tick polls the network in updateLinkSignal instead.
        this.link = LinkBehaviour.receiver(this, slots, p -> { });
        behaviours.add(this.link);
    }

    // ---- lifecycle: register with the seat registry ----
    @Override
    public void initialize() {
        super.initialize();
        if (this.level != null && !this.registered) {
            CoasterSeatRegistry.add(this.level, this);
            this.registered = true;
        }
    }

    @Override
    public void invalidate() {
        this.deregister();
        super.invalidate();
    }

    @Override
    public void onChunkUnloaded() {
        this.deregister();
        super.onChunkUnloaded();
    }

    private void deregister() {
        if (this.registered && this.level != null) CoasterSeatRegistry.remove(this.level, this);
        this.registered = false;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level == null) return;
        if (this.level.isClientSide) {
            this.tickAnimation();
            return;
        }
        // A tick with markOccupied calls latches that count. Without calls, the old count holds
        // until the linger expires, then drops to 0.
        if (this.ridersPulse > 0) {
            this.ridersLatched = this.ridersPulse;
        } else if (!this.isOccupied()) {
            this.ridersLatched = 0;
        }
        // Cleared every tick, so a markOccupied call made after this point counts toward the next
        // tick.
        this.ridersPulse = 0;
        this.updateLinkSignal();
        // Runs on the server only; clients get powered through the sync in setPowered.
        this.setPowered(this.receivedSignal > 0);
    }

    /** Pull the frequency-matched signal + distance to closest source, faded over the ranges. */
    private void updateLinkSignal() {
        this.distanceToClosest = RANGE_LIMIT;
        if (this.link == null || this.level == null) {
            this.receivedSignal = 0;
            return;
        }
        // disconnected unless at least one of the two frequency slots holds an item
        final Couple<RedstoneLinkNetworkHandler.Frequency> key = this.link.getNetworkKey();
        // A seat with two blank slots never receives, even if a network exists for that key.
        if (key.getFirst().getStack().isEmpty() && key.getSecond().getStack().isEmpty()) {
            this.receivedSignal = 0;
            return;
        }
        final Set<IRedstoneLinkable> network = Create.REDSTONE_LINK_NETWORK_HANDLER.getNetworkOf(this.level, this.link);
        if (network == null || network.isEmpty()) {
            this.receivedSignal = 0;
            return;
        }
        // compare world positions of this seat and each transmitter, sub-level aware
        final Vec3 here = worldCenter(this.level, this.worldPosition);
        int best = 0;
        double closest = RANGE_LIMIT;
        for (final IRedstoneLinkable other : network) {
            // Skips this receiver, dead links and other listeners, so only live transmitters
            // count.
            if (other == this.link || !other.isAlive() || other.isListening()) continue;
            final int strength = other.getTransmittedStrength();
            if (strength <= 0) continue;
            final double dist = worldCenter(this.level, other.getLocation()).subtract(here).length();
            // Closest includes transmitters beyond maxRange, capped at RANGE_LIMIT.
            if (dist < closest) closest = dist;
            final int scaled = this.signalFromDistance(dist, strength);
            // The strongest faded signal wins, not the nearest transmitter.
            if (scaled > best) best = scaled;
        }
        this.distanceToClosest = closest;
        this.receivedSignal = best;
    }

    /** Linear distance fade: full at/inside {@code minRange}, zero at {@code maxRange}, none beyond. */
    private int signalFromDistance(final double dist, final int transmitted) {
        if (dist > this.maxRange) return 0;
        // Equal ranges would give 0/0 in the fade below. They act as a hard cutoff with no fade.
        if (this.minRange == this.maxRange) return transmitted;
        // With min 8, max 64 and distance 36: (36-64)/(8-64) = 0.5, and 0.5 × 15 rounds up to 8.
        // At or inside 8 the scalar clamps to 1. Rounding up means any distance short of maxRange
        // still yields at least 1.
        final double scalar = Mth.clamp((dist - this.maxRange) / (this.minRange - this.maxRange), 0, 1);
        return (int) Math.ceil(scalar * transmitted);
    }

    /** World-space center of a block, transformed by its Sable sub-level if it has one. */
    private static Vec3 worldCenter(final Level level, final BlockPos pos) {
        final Vector3d p = new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        try {
            final SubLevel sub = Sable.HELPER.getContaining(level, pos);
            // transformPosition changes p in place.
            if (sub != null) sub.logicalPose().transformPosition(p);
        } catch (final Exception ignored) {
            // fall back to the raw block position
        }
        return new Vec3(p.x, p.y, p.z);
    }

    /** Records a rider this tick; {@link #isOccupied()} stays true for {@link #OCCUPIED_LINGER} ticks. */
    public void markOccupied() {
        if (this.level != null) {
            this.lastOccupiedTick = this.level.getGameTime();
            this.ridersPulse++;
        }
    }

    /**
     * True for the marking tick and the 5 after it: a difference of 0..5.
     */
    public boolean isOccupied() {
        return this.level != null
                && this.lastOccupiedTick != Long.MIN_VALUE
                && this.level.getGameTime() - this.lastOccupiedTick <= OCCUPIED_LINGER;
    }

    public boolean isPowered() { return this.powered; }
    /** The bar is down while no signal is received. */
    public boolean isBarDown() { return !this.powered; }

    public int getMinRange() { return this.minRange; }
    public int getMaxRange() { return this.maxRange; }

    public void setRange(final int min, final int max) {
        // Min becomes 1..256 and max becomes min..256, so max never drops below min. setRange(100,
        // 20) gives 100/100.
        final int lo = Mth.clamp(min, 1, RANGE_LIMIT);
        final int hi = Mth.clamp(max, lo, RANGE_LIMIT);
        // Unchanged values cause no save or sync.
        if (lo == this.minRange && hi == this.maxRange) return;
        this.minRange = lo;
        this.maxRange = hi;
        this.setChanged();
        this.sendData();
    }

    /** Set the range and both frequency slots; null stacks become empty. */
    public void setLinkConfig(final int min, final int max, final ItemStack first, final ItemStack second) {
        this.setRange(min, max);
        if (this.link != null) {
            this.link.setFrequency(true, first == null ? ItemStack.EMPTY : first);
            this.link.setFrequency(false, second == null ? ItemStack.EMPTY : second);
        }
    }

    public ItemStack frequencyFirst() {
        return this.link == null ? ItemStack.EMPTY
                : this.link.getNetworkKey().get(true).getStack();
    }

    public ItemStack frequencyLast() {
        return this.link == null ? ItemStack.EMPTY
                : this.link.getNetworkKey().get(false).getStack();
    }

    /** Distance from this seat to the closest transmitting link. */
    public double getDistanceToClosest() { return this.distanceToClosest; }

    public RestraintBarType getBarType() { return this.barType; }

    public void setBarType(final RestraintBarType type) {
        // Null falls back to OVER_SHOULDER.
        final RestraintBarType next = type == null ? RestraintBarType.OVER_SHOULDER : type;
        if (next == this.barType) return;
        this.barType = next;
        this.setChanged();
        this.sendData();
    }

    public void setPowered(final boolean value) {
        // Returns when unchanged, so the sound plays only when the state changes.
        if (value == this.powered) return;
        this.powered = value;
        this.setChanged();
        this.sendData();
        // toggle sound at the seat, played server-side
        if (this.level != null && !this.level.isClientSide) {
            // A null player sends the sound to everyone nearby.
            this.level.playSound(null, this.worldPosition,
                    value ? CFSounds.BAR_OPEN.get() : CFSounds.BAR_CLOSE.get(),
                    SoundSource.BLOCKS, 0.6F, 1.0F);
        }
    }

    /** Client-side ease of {@link #barProgress} toward its target (0 when powered, 1 otherwise). */
    public void tickAnimation() {
        // 0 is the raised bar (signal present), 1 the lowered bar.
        final float target = this.powered ? 0F : 1F;
        if (!this.snapped) {
            this.prevBarProgress = target;
            this.barProgress = target;
            this.snapped = true;
            return;
        }
        this.prevBarProgress = this.barProgress;
        if (this.barProgress < target) this.barProgress = Math.min(target, this.barProgress + ANIM_SPEED);
        else if (this.barProgress > target) this.barProgress = Math.max(target, this.barProgress - ANIM_SPEED);
    }

    public float barProgress(final float partialTick) {
        // Interpolates between the last two ticks for smooth rendering.
        return Mth.lerp(partialTick, this.prevBarProgress, this.barProgress);
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        // Synced so the client animation target follows the server.
        tag.putBoolean("Powered", this.powered);
        tag.putInt("MinRange", this.minRange);
        tag.putInt("MaxRange", this.maxRange);
        tag.putString("BarType", this.barType.key());
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.powered = tag.getBoolean("Powered");
        // Missing tags keep the current values (8/64 by default).
        if (tag.contains("MinRange")) this.minRange = Mth.clamp(tag.getInt("MinRange"), 0, RANGE_LIMIT);
        // Clamped to the loaded minimum, so max stays at or above min after load.
        if (tag.contains("MaxRange")) this.maxRange = Mth.clamp(tag.getInt("MaxRange"), this.minRange, RANGE_LIMIT);
        if (tag.contains("BarType")) this.barType = RestraintBarType.byKey(tag.getString("BarType"));
    }
}
