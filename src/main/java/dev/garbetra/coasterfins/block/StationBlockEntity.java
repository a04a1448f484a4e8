/*
 * Station block entity that holds two segment lists, span and preSpan, and four link channels, and
 * turns occupancy reports into redstone powers. setOccupied drives it. Each call writes the weight
 * to CH_WEIGHT and latches CH_PRE. With dispatch enabled, it also runs a cooldown, then a hold of
 * weight at or above the threshold that drops CH_BARS early and CH_OCCUPIED at the delay, then
 * stays jammed until the station empties. initialize registers with StationRegistry and attaches
 * channels; invalidate and chunk unload undo both. write and read persist spans, settings and
 * frequencies, and save runtime dispatch state only outside client packets.
 */
package dev.garbetra.coasterfins.block;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.StationLinkChannel;
import dev.garbetra.coasterfins.logic.StationRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class StationBlockEntity extends SmartBlockEntity {

    /**
     * Indexes into channels; CHANNEL_COUNT bounds setFrequency.
     */
    public static final int CH_OCCUPIED = 0;
    public static final int CH_WEIGHT = 1;
    public static final int CH_BARS = 2;
    public static final int CH_PRE = 3;
    public static final int CHANNEL_COUNT = 4;
    public static final int MIN_THRESHOLD = 1;
    public static final int MAX_THRESHOLD = 15;
    public static final int MIN_DELAY_SECONDS = 0;
    public static final int MAX_DELAY_SECONDS = 15;
    public static final int MIN_COOLDOWN_SECONDS = 0;
    public static final int MAX_COOLDOWN_SECONDS = 30;
    /**
     * Number of counted calls before the occupied jam at which CH_BARS already drops to 0.
     */
    public static final int BARS_LEAD_TICKS = 20;

    private final List<FinSpanSegment> span = new ArrayList<>();
    private final List<FinSpanSegment> preSpan = new ArrayList<>();

    /**
     * One channel per CH_ index, each built with this block's position.
     */
    private final StationLinkChannel[] channels = new StationLinkChannel[4];
    private boolean registered;
    /**
     * Per-instance identity object handed out by preStrikeKey; it carries no data.
     */
    private final Object preStrikeKey = new Object();

    private boolean dispatchEnabled;
    private int weightThreshold = 3;
    /**
     * 60 and 100 ticks are 3 and 5 seconds at 20 ticks per second; read falls back to the same
     * defaults when a key is absent.
     */
    private int occupiedDelayTicks = 60;
    private int arrivalCooldownTicks = 100;
    private int dispatchTicks;
    private int cooldownRemaining;
    private boolean dwellStarted;
    private boolean jammed;
    /**
     * Set when an occupied call reports a pre-wait, and held until an unoccupied call. It keeps
     * CH_PRE at 15 after preWaitingNow turns false.
     */
    private boolean preLatched;

    public StationBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super((BlockEntityType) type, pos, state);
        for (int i = 0; i < 4; i++) {
            channels[i] = new StationLinkChannel(pos);
        }
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        registerSelf();
        // Channels attach only on the server; clients keep unattached channels.
        if (level != null && !level.isClientSide) {
            for (StationLinkChannel ch : channels) {
                ch.attach(level);
            }
        }
    }

    @Override
    public void invalidate() {
        detachLinks();
        deregister();
        super.invalidate();
    }

    @Override
    public void onChunkUnloaded() {
        detachLinks();
        deregister();
        super.onChunkUnloaded();
    }

    private void registerSelf() {
        // The registered flag stops duplicate adds. setSpan also calls this, so a station gets
        // registered once it has a span.
        if (level != null && !registered) {
            StationRegistry.add(level, this);
            registered = true;
        }
    }

    private void deregister() {
        if (registered && level != null) {
            StationRegistry.remove(level, this);
        }
        // Cleared even when level is null, so a later registerSelf can add again.
        registered = false;
    }

    private void detachLinks() {
        for (StationLinkChannel ch : channels) {
            ch.detach();
        }
    }

    public boolean hasSpan() {
        return !span.isEmpty();
    }

    /**
     * Returns the live list, so callers see and can alter the stored segments.
     */
    public List<FinSpanSegment> getSpan() {
        return span;
    }

    public boolean hasPreSpan() {
        return !preSpan.isEmpty();
    }

    public List<FinSpanSegment> getPreSpan() {
        return preSpan;
    }

    public Object preStrikeKey() {
        return preStrikeKey;
    }

    public void setSpan(List<FinSpanSegment> segments) {
        span.clear();
        span.addAll(segments);
        registerSelf();
        setChanged();
        sendData();
    }

    public void setPreSpan(List<FinSpanSegment> segments) {
        preSpan.clear();
        preSpan.addAll(segments);
        setChanged();
        sendData();
    }

    public void clearSpan() {
        span.clear();
        preSpan.clear();
        preLatched = false;
        // Resets all channel outputs and dispatch state as an unoccupied report would.
        setOccupied(false, 0, false);
        setChanged();
        sendData();
    }

    public void clearPreSpan() {
        preSpan.clear();
        preLatched = false;
        channels[CH_PRE].setPower(0);
        setChanged();
        sendData();
    }

    public StationLinkChannel channel(int index) {
        return channels[index];
    }

    public void setFrequency(int channel, int slot, ItemStack stack) {
        if (channel < 0 || channel >= CHANNEL_COUNT || slot < 0 || slot > 1) {
            return;
        }
        StationLinkChannel ch = channels[channel];
        // Only the chosen slot changes. Setting slot 1 keeps the channel's current first item and
        // replaces the second.
        ItemStack first = slot == 0 ? stack : ch.first();
        ItemStack second = slot == 1 ? stack : ch.second();
        ch.setFrequency(first, second);
        setChanged();
        sendData();
    }

    public boolean isDispatchEnabled() {
        return dispatchEnabled;
    }

    public int getDispatchThreshold() {
        return weightThreshold;
    }

    public int getDispatchDelaySeconds() {
        // Integer division. Ticks set through setDispatch are multiples of 20, but read accepts
        // any clamped value, so 70 ticks reports 3.
        return occupiedDelayTicks / 20;
    }

    public int getDispatchCooldownSeconds() {
        return arrivalCooldownTicks / 20;
    }

    public void setDispatch(boolean enabled, int threshold, int delaySeconds, int cooldownSeconds) {
        dispatchEnabled = enabled;
        weightThreshold = Mth.clamp(threshold, MIN_THRESHOLD, MAX_THRESHOLD);
        // Seconds are clamped before converting, so 20 seconds becomes 15, which is 300 ticks.
        occupiedDelayTicks = Mth.clamp(delaySeconds, MIN_DELAY_SECONDS, MAX_DELAY_SECONDS) * 20;
        arrivalCooldownTicks = Mth.clamp(cooldownSeconds, MIN_COOLDOWN_SECONDS, MAX_COOLDOWN_SECONDS) * 20;
        // Disabling clears jam, countdowns and dwell, so re-enabling starts a fresh cycle.
        if (!dispatchEnabled) {
            jammed = false;
            dispatchTicks = 0;
            cooldownRemaining = 0;
            dwellStarted = false;
        }
        setChanged();
        sendData();
    }

    public void setOccupied(boolean occupied, int weight) {
        setOccupied(occupied, weight, false);
    }

    public void setOccupied(boolean occupied, int weight, boolean preWaitingNow) {
        // Occupied weight is clamped to 1..15: a weight of 0 gives 1 and 40 gives 15. An empty
        // station gives 0.
        int analog = occupied ? Math.max(MIN_THRESHOLD, Math.min(MAX_THRESHOLD, weight)) : 0;
        channels[CH_WEIGHT].setPower(analog);
        if (!occupied) {
            if (preLatched) {
                preLatched = false;
                setChanged();
            }
        } else if (preWaitingNow && !preLatched) {
            preLatched = true;
            setChanged();
        }
        channels[CH_PRE].setPower(occupied && preLatched ? MAX_THRESHOLD : 0);
        // Without dispatch, CH_OCCUPIED and CH_BARS simply mirror occupancy at 15 or 0.
        if (!dispatchEnabled) {
            jammed = false;
            dispatchTicks = 0;
            cooldownRemaining = 0;
            dwellStarted = false;
            int occ = occupied ? MAX_THRESHOLD : 0;
            channels[CH_OCCUPIED].setPower(occ);
            channels[CH_BARS].setPower(occ);
            return;
        }
        if (!occupied) {
            // Emptying the station is the only way, besides disabling dispatch, to clear a jam.
            if (jammed) {
                jammed = false;
                setChanged();
            }
            dispatchTicks = 0;
            cooldownRemaining = 0;
            dwellStarted = false;
            channels[CH_OCCUPIED].setPower(0);
            channels[CH_BARS].setPower(0);
            return;
        }
        // Once jammed, both outputs stay at 0 and no counting happens.
        if (jammed) {
            channels[CH_OCCUPIED].setPower(0);
            channels[CH_BARS].setPower(0);
            return;
        }
        // The first occupied call after emptying starts the arrival cooldown.
        if (!dwellStarted) {
            dwellStarted = true;
            cooldownRemaining = Math.max(0, arrivalCooldownTicks);
            dispatchTicks = 0;
        }
        // Each call counts as one tick. During cooldown the hold can't start, and a weight below
        // the threshold restarts the hold from zero.
        if (cooldownRemaining > 0) {
            cooldownRemaining--;
            dispatchTicks = 0;
        } else if (analog >= weightThreshold) {
            dispatchTicks++;
        } else {
            dispatchTicks = 0;
        }
        // With delay 60, lead is 20, so CH_BARS drops at dispatchTicks 40 and CH_OCCUPIED at 60,
        // which also jams. With delay 0, both tests pass at dispatchTicks 0, so the first counted
        // call jams even during cooldown.
        int delay = Math.max(0, occupiedDelayTicks);
        boolean jamOccupied = dispatchTicks >= delay;
        int lead = Math.min(BARS_LEAD_TICKS, delay);
        boolean jamBars = dispatchTicks >= Math.max(0, delay - lead);
        if (jamOccupied) {
            jammed = true;
            setChanged();
        }
        channels[CH_OCCUPIED].setPower(jamOccupied ? 0 : MAX_THRESHOLD);
        channels[CH_BARS].setPower(jamBars ? 0 : MAX_THRESHOLD);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider regs, boolean clientPacket) {
        super.write(tag, regs, clientPacket);
        ListTag list = new ListTag();
        for (FinSpanSegment s : span) {
            list.add(s.write());
        }
        tag.put("Span", list);
        ListTag preList = new ListTag();
        for (FinSpanSegment s : preSpan) {
            preList.add(s.write());
        }
        tag.put("PreSpan", preList);
        tag.putBoolean("Dispatch", dispatchEnabled);
        tag.putInt("DispatchMin", weightThreshold);
        tag.putInt("DispatchDelay", occupiedDelayTicks);
        tag.putInt("DispatchCooldown", arrivalCooldownTicks);
        // Countdown, dwell, jam and latch state go only into saves, not client packets.
        if (!clientPacket) {
            tag.putInt("DispatchTicks", dispatchTicks);
            tag.putInt("CooldownLeft", cooldownRemaining);
            tag.putBoolean("DwellStarted", dwellStarted);
            tag.putBoolean("Jammed", jammed);
            tag.putBoolean("PreLatched", preLatched);
        }
        for (int i = 0; i < 4; i++) {
            CompoundTag ch = new CompoundTag();
            // Empty frequency items are left out, and read maps a missing A or B back to EMPTY.
            if (!channels[i].first().isEmpty()) {
                ch.put("A", channels[i].first().save(regs));
            }
            if (!channels[i].second().isEmpty()) {
                ch.put("B", channels[i].second().save(regs));
            }
            tag.put("Ch" + i, ch);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider regs, boolean clientPacket) {
        super.read(tag, regs, clientPacket);
        span.clear();
        // Type 10 is the NBT compound tag; an absent key reads as an empty list.
        ListTag list = tag.getList("Span", 10);
        for (int i = 0; i < list.size(); i++) {
            span.add(FinSpanSegment.read(list.getCompound(i)));
        }
        preSpan.clear();
        ListTag preList = tag.getList("PreSpan", 10);
        for (int i = 0; i < preList.size(); i++) {
            preSpan.add(FinSpanSegment.read(preList.getCompound(i)));
        }
        dispatchEnabled = tag.getBoolean("Dispatch");
        // Missing keys give the defaults. Stored tick values are clamped to 0..300 for the delay
        // and 0..600 for the cooldown, not to seconds.
        weightThreshold = tag.contains("DispatchMin")
                ? Mth.clamp(tag.getInt("DispatchMin"), MIN_THRESHOLD, MAX_THRESHOLD) : 3;
        occupiedDelayTicks = tag.contains("DispatchDelay")
                ? Mth.clamp(tag.getInt("DispatchDelay"), 0, MAX_DELAY_SECONDS * 20) : 60;
        arrivalCooldownTicks = tag.contains("DispatchCooldown")
                ? Mth.clamp(tag.getInt("DispatchCooldown"), 0, MAX_COOLDOWN_SECONDS * 20) : 100;
        if (!clientPacket) {
            dispatchTicks = Math.max(0, tag.getInt("DispatchTicks"));
            cooldownRemaining = Math.max(0, tag.getInt("CooldownLeft"));
            dwellStarted = tag.getBoolean("DwellStarted");
            jammed = tag.getBoolean("Jammed");
            preLatched = tag.getBoolean("PreLatched");
        }
        for (int i = 0; i < 4; i++) {
            CompoundTag ch = tag.getCompound("Ch" + i);
            ItemStack first = ch.contains("A") ? ItemStack.parseOptional(regs, ch.getCompound("A")) : ItemStack.EMPTY;
            ItemStack second = ch.contains("B") ? ItemStack.parseOptional(regs, ch.getCompound("B")) : ItemStack.EMPTY;
            channels[i].setFrequency(first, second);
        }
    }
}
