/*
 * Block entity for a coaster track sensor that stores a trigger, registers itself in a per-level
 * sensor registry while loaded, and turns detection reports into a redstone power level. The
 * trigger is either a point (edge endpoints plus a parameter t) or a list of span segments, and
 * setting one clears the other. Each onDetection call refreshes or counts down a linger counter
 * and passes the result to setPower. On the server, setPower notifies neighbours and can play a
 * sound. Setters mark the entity changed and sync it with sendData, and write/read persist the
 * trigger, power and flags.
 */
package dev.garbetra.coasterfins.block;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.logic.CoasterSensorRegistry;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Remembers a sensor's trigger: either a single point on a track edge or a span of edge segments. On
 * detection it emits a redstone signal of the reported strength, which lingers for a few detection updates
 * after the cart leaves.
 *
 * <p>With {@code soundEnabled}, a sound (see {@link CFSounds#SENSOR}) plays only on the rising edge of the
 * signal.
 */
public class CoasterSensorBlockEntity extends SmartBlockEntity {
    /**
     * Value that linger is reset to on each cart-present detection.
     */
    private static final int LINGER_TICKS = 3;
    private BlockPos triggerFrom;
    private BlockPos triggerTo;
    /**
     * Edge parameter from the graph hit; used only in point mode and reset to 0 by setSpan.
     */
    private double triggerT;
    /**
     * A non-empty list means span mode, which hasSpan and matchesEdge check before the point
     * fields.
     */
    private final List<FinSpanSegment> triggerSpan = new ArrayList<>();
    private int power;
    /** Remaining detection updates the signal stays on after the cart is gone. */
    private int linger;
    /**
     * Strength held while lingering; it starts at full strength 15 until a detection reports
     * otherwise.
     */
    private int lastStrength;
    private boolean soundEnabled;
    private boolean platesEnabled;
    private boolean weightMode;
    /**
     * Stops the sensor being added to the registry twice, since initialize and both trigger
     * setters call registerSelf.
     */
    private boolean registered;

    public CoasterSensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        power = 0;
        linger = 0;
        lastStrength = 15;
        soundEnabled = true;
        platesEnabled = true;
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        registerSelf();
    }

    @Override
    public void invalidate() {
        deregister();
        super.invalidate();
    }

    @Override
    public void onChunkUnloaded() {
        deregister();
        super.onChunkUnloaded();
    }

    private void registerSelf() {
        // With no level yet, nothing is registered and registered stays false, so a later call can
        // register the sensor.
        if (level != null && !registered) {
            CoasterSensorRegistry.add(level, this);
            registered = true;
        }
    }

    private void deregister() {
        if (registered && level != null) {
            CoasterSensorRegistry.remove(level, this);
        }
        // Cleared even when level is null, so a later registerSelf can add the sensor again.
        registered = false;
    }

    public boolean hasTrigger() {
        return hasSpan() || hasPoint();
    }

    /** True when this sensor is a single trigger point (no span). */
    public boolean hasPoint() {
        return triggerFrom != null && triggerTo != null;
    }

    public boolean hasSpan() {
        return !triggerSpan.isEmpty();
    }

    public BlockPos triggerFrom() {
        return triggerFrom;
    }

    public BlockPos triggerTo() {
        return triggerTo;
    }

    public double triggerT() {
        return triggerT;
    }

    public List<FinSpanSegment> getSpan() {
        return triggerSpan;
    }

    /** Whether the given edge is part of this sensor's trigger (single edge, or any span segment's edge). */
    public boolean matchesEdge(CoasterPathEdge edge) {
        // Span mode is checked first, and a span miss returns false without consulting the point
        // fields.
        if (hasSpan()) {
            for (FinSpanSegment s : triggerSpan) {
                if (s.sameEdge(edge)) {
                    return true;
                }
            }
            return false;
        }
        // Direction-independent: a trigger stored as A to B also matches an edge running B to A.
        return hasPoint() && (triggerFrom.equals(edge.from()) && triggerTo.equals(edge.to())
                || triggerFrom.equals(edge.to()) && triggerTo.equals(edge.from()));
    }

    public void setTrigger(CoasterPathTrackFrame.GraphHit hit) {
        triggerSpan.clear();
        triggerFrom = hit.edge().from();
        triggerTo = hit.edge().to();
        triggerT = hit.t();
        // Makes sure the sensor is in the registry once it has a trigger, for the case where
        // initialize ran without a level.
        registerSelf();
        setChanged();
        sendData();
    }

    /**
     * Sets a trigger span. Clears any prior point trigger so the two modes never mix.
     */
    public void setSpan(List<FinSpanSegment> segments) {
        triggerSpan.clear();
        triggerSpan.addAll(segments);
        triggerFrom = null;
        triggerTo = null;
        triggerT = 0;
        registerSelf();
        setChanged();
        sendData();
    }

    public void clearTrigger() {
        triggerFrom = null;
        triggerTo = null;
        triggerSpan.clear();
        // Dropping linger makes the output go off at once instead of lingering after the trigger
        // is removed.
        linger = 0;
        setPower(0);
        setChanged();
        sendData();
    }

    public int getPower() {
        return power;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        if (soundEnabled != this.soundEnabled) {
            this.soundEnabled = soundEnabled;
            setChanged();
            sendData();
        }
    }

    public boolean isWeightMode() {
        return weightMode;
    }

    public boolean arePlatesEnabled() {
        return platesEnabled;
    }

    public void setPlatesEnabled(boolean platesEnabled) {
        if (platesEnabled != this.platesEnabled) {
            this.platesEnabled = platesEnabled;
            setChanged();
            sendData();
        }
    }

    public void setWeightMode(boolean weightMode) {
        if (weightMode != this.weightMode) {
            this.weightMode = weightMode;
            // Changing mode discards any lingering output, so the old mode's signal is not carried
            // over.
            linger = 0;
            setPower(0);
            setChanged();
            sendData();
        }
    }

    /** Detection at full strength. */
    public void onDetection(boolean cartPresent) {
        onDetection(cartPresent, 15);
    }

    /**
     * Drives the output with {@code strength} (clamped to 0..15) while a cart is present; after it leaves, the
     * last strength is held for a few more updates before dropping to 0.
     */
    public void onDetection(boolean cartPresent, int strength) {
        if (cartPresent) {
            linger = LINGER_TICKS;
            // Clamped to the redstone range, so for example 20 becomes 15 and -3 becomes 0.
            lastStrength = Math.max(0, Math.min(15, strength));
        } else if (linger > 0) {
            linger--;
        }
        // Trace: a present call sets linger to 3. The next absent calls give linger 2 and 1, which
        // keep lastStrength, and then 0, which outputs 0. The signal therefore stays on for two
        // cart-free updates and drops on the third.
        setPower(!cartPresent && linger <= 0 ? 0 : lastStrength);
    }

    private void setPower(int power) {
        if (power != this.power) {
            // Computed before the field is overwritten. Only a change from 0 to a positive value
            // counts, so a change from 8 to 15 plays no sound.
            boolean rising = this.power == 0 && power > 0;
            this.power = power;
            setChanged();
            // updateNeighborsAt drives the redstone consumers.
            if (level != null && !level.isClientSide()) {
                level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
                if (rising && soundEnabled) {
                    // A null player sends the sound to every nearby player, played at volume 0.7
                    // and pitch 1.0.
                    level.playSound(null, worldPosition, CFSounds.SENSOR.get(), SoundSource.BLOCKS, 0.7f, 1.0f);
                }
            }
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        if (hasSpan()) {
            ListTag list = new ListTag();
            // In span mode only the span is written, and the point keys are left out.
            for (FinSpanSegment s : triggerSpan) list.add(s.write());
            tag.put("TriggerSpan", list);
        } else if (hasPoint()) {
            tag.putLong("TriggerFrom", triggerFrom.asLong());
            tag.putLong("TriggerTo", triggerTo.asLong());
            tag.putDouble("TriggerT", triggerT);
        }
        tag.putInt("Power", power);
        tag.putBoolean("SoundEnabled", soundEnabled);
        tag.putBoolean("WeightMode", weightMode);
        tag.putBoolean("PlatesEnabled", platesEnabled);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Cleared first so a read replaces the span instead of appending to it.
        triggerSpan.clear();
        if (tag.contains("TriggerSpan", Tag.TAG_LIST)) {
            ListTag list = tag.getList("TriggerSpan", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) triggerSpan.add(FinSpanSegment.read(list.getCompound(i)));
        }
        // Point fields are restored only when no span was read, which keeps the two modes
        // exclusive.
        if (triggerSpan.isEmpty() && tag.contains("TriggerFrom") && tag.contains("TriggerTo")) {
            triggerFrom = BlockPos.of(tag.getLong("TriggerFrom"));
            triggerTo = BlockPos.of(tag.getLong("TriggerTo"));
            triggerT = tag.getDouble("TriggerT");
        } else {
            triggerFrom = null;
            triggerTo = null;
        }
        // Restored directly, without the neighbour update or sound that setPower would trigger.
        power = tag.getInt("Power");
        // A missing key defaults to true, matching the constructor, while a missing WeightMode
        // reads as false.
        soundEnabled = !tag.contains("SoundEnabled") || tag.getBoolean("SoundEnabled");
        weightMode = tag.getBoolean("WeightMode");
        platesEnabled = !tag.contains("PlatesEnabled") || tag.getBoolean("PlatesEnabled");
        super.read(tag, registries, clientPacket);
    }
}
