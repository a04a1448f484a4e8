/*
 * Keeps one track span per block entity, together with its fin mode, strength, and sound,
 * particle, raise-animation and delay flags, and exposes them through SpanController. It joins
 * AnchorSpanRegistry on initialize or setSpan and leaves it on unload or destroy. A FinRaise
 * tracks how far the fins are raised, and each tick advances it according to whether the block
 * receives redstone power. Setting a span clears any span held by the hydraulic, flywheel or
 * drive-tires behaviour on the same block. All state is saved to and restored from NBT, and each
 * setter that changes something calls notifyUpdate to sync it.
 */
package dev.garbetra.coasterfins.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.garbetra.coasterfins.logic.AnchorSpanRegistry;
import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.FinRaise;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.SpanController;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Span controller anchored to one block entity. Owns exactly one span per block
 * and registers itself with {@link AnchorSpanRegistry}.
 */
public class AnchorSpanBehaviour extends BlockEntityBehaviour implements SpanController {

    /**
     * Shared key by which a SmartBlockEntity looks up this behaviour, as setSpan does with the
     * other modules' TYPE constants.
     */
    public static final BehaviourType<AnchorSpanBehaviour> TYPE = new BehaviourType<>();

    /**
     * Optional scroll widget. When it is attached, its value is the strength and strengthValue is
     * only a fallback.
     */
    private ScrollValueBehaviour strength;
    /**
     * Strength used when no widget is attached; setStrengthValue and read keep it within 1 to 100.
     */
    private int strengthValue = 50;
    /**
     * Immutable list in which empty means no span; hasSpan and write both rely on that.
     */
    private List<FinSpanSegment> spanSegments = List.of();
    private FinMode mode = FinMode.BOOST;
    private boolean soundEnabled = true;
    private boolean particlesEnabled = true;
    private boolean animationEnabled = false;
    private boolean delayEnabled = false;
    /**
     * Guards register and deregister so the registry sees at most one add per registration.
     */
    private boolean registered = false;
    private final FinRaise raise = new FinRaise();

    public AnchorSpanBehaviour(SmartBlockEntity be) {
        super(be);
    }
    /**
     * Relabels the widget at once so its label matches the current mode.
     */
    public void setStrength(ScrollValueBehaviour strength) { this.strength = strength; refreshStrengthLabel(); }
    @Override public BehaviourType<?> getType() { return TYPE; }

    @Override
    public void initialize() {
        super.initialize();
        register();
    }

    public void tick() {
        // Redstone power above 0 is the request to raise; nothing happens before the block has a
        // world.
        if (getWorld() != null) raise.tick(getSignal() > 0, getWorld().getGameTime(), animationEnabled);
    }
    /**
     * Same as tick but with a game time supplied by the caller, for code that drives the raise
     * through SpanController.
     */
    @Override public void tickRaise(long gameTime) { raise.tick(getSignal() > 0, gameTime, animationEnabled); }
    @Override public float raiseProgress(float partialTick) { return raise.progress(partialTick); }
    @Override public boolean isFullyRaised() { return raise.isUp(); }

    /**
     * Leaves the registry before the behaviour unloads, so the registry no longer holds this
     * controller.
     */
    @Override public void unload() { deregister(); super.unload(); }
    @Override public void destroy() { deregister(); super.destroy(); }

    private void register() {
        // If the world is not yet available this does nothing, and a later initialize or setSpan
        // tries again.
        if (getWorld() != null && !registered) { AnchorSpanRegistry.add(getWorld(), this); registered = true; }
    }

    private void deregister() {
        if (registered && getWorld() != null) AnchorSpanRegistry.remove(getWorld(), this);
        // Cleared even without a world, so a later register can add again.
        registered = false;
    }

    @Override public boolean isRemoved() { return blockEntity == null || blockEntity.isRemoved(); }
    @Override public boolean hasSpan() { return !spanSegments.isEmpty(); }
    /**
     * Strongest redstone power from any neighbour, from 0 to 15; 0 when there is no world.
     */
    @Override public int getSignal() { return getWorld() == null ? 0 : getWorld().getBestNeighborSignal(getPos()); }
    @Override public FinMode getMode() { return mode; }
    /**
     * The widget's value takes priority over strengthValue whenever a widget is attached.
     */
    @Override public int getStrengthValue() { if (strength != null) return strength.getValue(); return strengthValue; }
    @Override public List<FinSpanSegment> getSpanSegments() { return spanSegments; }
    @Override public boolean isSoundEnabled() { return soundEnabled; }
    @Override public boolean areParticlesEnabled() { return particlesEnabled; }
    @Override public boolean isRaiseAnimationEnabled() { return animationEnabled; }
    @Override public boolean isRaiseDelayEnabled() { return delayEnabled; }
    /**
     * Each flag setter notifies only on an actual change, which avoids redundant syncs.
     */
    public void setSoundEnabled(boolean v) { if (v != soundEnabled) { soundEnabled = v; blockEntity.notifyUpdate(); } }
    public void setParticlesEnabled(boolean v) { if (v != particlesEnabled) { particlesEnabled = v; blockEntity.notifyUpdate(); } }
    public void setAnimationEnabled(boolean v) { if (v != animationEnabled) { animationEnabled = v; blockEntity.notifyUpdate(); } }
    public void setDelayEnabled(boolean v) { if (v != delayEnabled) { delayEnabled = v; blockEntity.notifyUpdate(); } }
    @Override public BlockPos controllerPos() { return getPos(); }

    public void setStrengthValue(int value) {
        // Clamps to 1..100, so 150 becomes 100 and 0 becomes 1, then returns early if that equals
        // the current effective strength.
        int next = Mth.clamp(value, 1, 100);
        if (next == getStrengthValue()) return;
        strengthValue = next;
        // With a widget attached the value goes into the widget; only without one does this call
        // notifyUpdate itself.
        if (strength != null) strength.setValue(next); else blockEntity.notifyUpdate();
    }

    private void refreshStrengthLabel() {
        // BRAKE mode labels the value as a speed; every other mode labels it as a strength.
        if (strength != null) strength.setLabel(Component.translatable(mode == FinMode.BRAKE ? "coasterfins.speed.label" : "coasterfins.strength.label"));
    }

    /** Apply a new span: replaces any span this block previously had. */
    public void setSpan(List<FinSpanSegment> segments) {
        // List.copyOf detaches the span from the caller's list and throws on a null list or null
        // elements.
        spanSegments = List.copyOf(segments);
        // clear conflicting modules
        HydraulicLaunchBehaviour hydraulic = blockEntity.getBehaviour(HydraulicLaunchBehaviour.TYPE);
        // Clears the hydraulic, flywheel and tire spans on this block when they have one, so this
        // span replaces them.
        if (hydraulic != null && hydraulic.hasSpan()) hydraulic.clearSpan();
        FlywheelLaunchBehaviour flywheel = blockEntity.getBehaviour(FlywheelLaunchBehaviour.TYPE);
        if (flywheel != null && flywheel.hasSpan()) flywheel.clearSpan();
        DriveTiresBehaviour tires = blockEntity.getBehaviour(DriveTiresBehaviour.TYPE);
        if (tires != null && tires.hasSpan()) tires.clearSpan();
        // Registers again in case initialize ran before the world was available.
        register();
        blockEntity.notifyUpdate();
    }

    /**
     * Registration stays in place; only unload or destroy deregisters.
     */
    public void clearSpan() { spanSegments = List.of(); blockEntity.notifyUpdate(); }

    /** Cycle the mode in the given direction. */
    public void cycleMode(int dir) { mode = mode.cycle(dir); refreshStrengthLabel(); blockEntity.notifyUpdate(); }

    /** Set the mode explicitly. */
    public void setMode(FinMode newMode) {
        // A null mode or the current mode is ignored, so no relabel or sync happens.
        if (newMode != null && newMode != mode) {
            mode = newMode;
            refreshStrengthLabel();
            blockEntity.notifyUpdate();
        }
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        nbt.putString("CoasterfinsSpanMode", mode.key());
        // Saves the effective strength, which is the widget's value when one is attached.
        nbt.putInt("CoasterfinsSpanStrength", getStrengthValue());
        nbt.putBoolean("CoasterfinsSpanSound", soundEnabled);
        nbt.putBoolean("CoasterfinsSpanParticles", particlesEnabled);
        nbt.putBoolean("CoasterfinsSpanAnimation", animationEnabled);
        nbt.putBoolean("CoasterfinsSpanDelay", delayEnabled);
        // Segments are written only for a non-empty span; read treats the missing key as no span.
        if (!spanSegments.isEmpty()) {
            ListTag list = new ListTag();
            for (FinSpanSegment segment : spanSegments) list.add(segment.write());
            nbt.put("CoasterfinsSpanSegments", list);
        }
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        mode = FinMode.byKey(nbt.getString("CoasterfinsSpanMode"));
        // A stored strength is clamped and written straight into the widget's value field. Without
        // one, the widget's current value is taken instead.
        if (nbt.contains("CoasterfinsSpanStrength")) {
            strengthValue = Mth.clamp(nbt.getInt("CoasterfinsSpanStrength"), 1, 100);
            if (strength != null) strength.value = strengthValue;
        } else if (strength != null) {
            strengthValue = Mth.clamp(strength.getValue(), 1, 100);
        }
        // When their keys are absent, sound and particles default to on, while animation and delay
        // default to off.
        soundEnabled = !nbt.contains("CoasterfinsSpanSound") || nbt.getBoolean("CoasterfinsSpanSound");
        particlesEnabled = !nbt.contains("CoasterfinsSpanParticles") || nbt.getBoolean("CoasterfinsSpanParticles");
        animationEnabled = nbt.contains("CoasterfinsSpanAnimation") && nbt.getBoolean("CoasterfinsSpanAnimation");
        delayEnabled = nbt.contains("CoasterfinsSpanDelay") && nbt.getBoolean("CoasterfinsSpanDelay");
        if (nbt.contains("CoasterfinsSpanSegments", Tag.TAG_LIST)) {
            List<FinSpanSegment> segments = new ArrayList<>();
            // Each list entry is read as a compound tag and decoded by FinSpanSegment.read.
            for (Tag t : nbt.getList("CoasterfinsSpanSegments", Tag.TAG_COMPOUND)) segments.add(FinSpanSegment.read((CompoundTag) t));
            spanSegments = List.copyOf(segments);
        } else {
            spanSegments = List.of();
        }
        // Relabels after reading, because the mode may have changed.
        refreshStrengthLabel();
    }
}
