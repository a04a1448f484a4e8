/*
 * Turns the strongest neighbouring redstone signal into a fin raise/lower state through a shared
 * FinRaise, and lists this block entity in FinSpanRegistry as a SpanController for its level. It
 * is added to the registry on initialize or setSpan once a level exists, and removed on invalidate
 * or chunk unload; the registered flag keeps those calls paired. The span is a list of track
 * segments that is always replaced as a whole, and a track hit is matched against it by edge and
 * t. Mode and segments are written to NBT ahead of the superclass data and sent to clients after
 * each change.
 */
package dev.garbetra.coasterfins.block;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.FinRaise;
import dev.garbetra.coasterfins.logic.FinSpanRegistry;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.logic.SpanController;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import dev.simulated_team.simulated.content.blocks.redstone_magnet.RedstoneMagnetBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fin magnet. Extends {@link RedstoneMagnetBlockEntity}; adds a {@link ScrollValueBehaviour}
 * <strong>strength</strong> slot. The redstone signal drives the raise animation, and the
 * block registers itself with the {@link FinSpanRegistry}.
 */
public class CoasterFinBlockEntity extends RedstoneMagnetBlockEntity implements SpanController {

    /**
     * Created in addBehaviours, so it can still be null before then; getStrengthValue and
     * refreshStrengthLabel both guard against that.
     */
    public ScrollValueBehaviour strength;

    // ---- span selection, saved + synced with the block ----
    private List<FinSpanSegment> spanSegments = List.of();
    /**
     * BRAKE switches the scroll label to the speed key; every other mode shows the strength key.
     */
    private FinMode mode = FinMode.BOOST;
    /**
     * Set only when a level was present at registration, so one block is never added twice and
     * never removed without having been added.
     */
    private boolean registered = false;

    // Shared redstone-driven raise/lower.
    private final FinRaise raise = new FinRaise();

    public CoasterFinBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        // The label reflects the mode at creation time; later mode changes relabel through
        // refreshStrengthLabel.
        strength = new ScrollValueBehaviour(this.strengthLabel(), this, new FinStrengthSlot());
        strength.between(1, 100);
        // The default of 50 matches the fallback getStrengthValue returns while the behaviour does
        // not exist yet.
        strength.value = 50;
        behaviours.add(strength);
    }

    private Component strengthLabel() {
        return Component.translatable(this.mode == FinMode.BRAKE ? "coasterfins.speed.label" : "coasterfins.strength.label");
    }

    private void refreshStrengthLabel() {
        if (this.strength != null) this.strength.setLabel(this.strengthLabel());
    }

    // ---- raise/lower + registry wiring ----

    @Override
    public void initialize() {
        super.initialize();
        // Registration needs a level; if there is none yet, it is retried the next time setSpan is
        // called.
        this.register();
    }

    @Override
    public void tick() {
        super.tick();
        // Any signal of 1 or more requests the raised state; with no level the raise is not
        // advanced.
        if (this.level != null) this.raise.tick(this.getSignal() > 0, this.level.getGameTime(), this.isRaiseAnimationEnabled());
    }

    @Override
    public void tickRaise(final long gameTime) {
        // Same update as tick, but it uses a game time supplied by the caller instead of reading
        // it from the level.
        this.raise.tick(this.getSignal() > 0, gameTime, this.isRaiseAnimationEnabled());
    }

    @Override
    public float raiseProgress(final float partialTick) { return this.raise.progress(partialTick); }

    @Override
    public boolean isFullyRaised() { return this.raise.isUp(); }

    @Override
    public void invalidate() {
        // Leaves the registry first, so it no longer lists a controller whose block entity is
        // being removed.
        this.deregister();
        super.invalidate();
    }

    @Override
    public void onChunkUnloaded() {
        this.deregister();
        super.onChunkUnloaded();
    }

    private void register() {
        // Without a level this does nothing and leaves the flag false, so a later call can still
        // register.
        if (this.level != null && !this.registered) {
            FinSpanRegistry.add(this.level, this);
            this.registered = true;
        }
    }

    private void deregister() {
        if (this.registered && this.level != null) FinSpanRegistry.remove(this.level, this);
        // The flag is cleared even when there was no level to remove from, so a later register
        // adds the block again.
        this.registered = false;
    }

    /** Configured strength (1..100) from the scroll value. */
    @Override
    public int getStrengthValue() { return this.strength != null ? this.strength.getValue() : 50; }

    /** Max-of-neighbours redstone signal; syncs when it changes. */
    public void updateSignal() {
        if (this.level == null) return;
        // The strongest signal arriving from any side, in the range 0..15.
        final int best = this.level.getBestNeighborSignal(this.worldPosition);
        // Syncs only on change. For example, going from 0 to 7 sets powered and sends data, while
        // a repeated 7 does nothing.
        if (best != this.signalStrength) {
            this.signalStrength = best;
            this.powered = best > 0;
            this.sendData();
        }
    }

    /** Current redstone signal 0..15. */
    @Override
    public int getSignal() { return this.signalStrength; }

    @Override
    public boolean hasSpan() { return !this.spanSegments.isEmpty(); }

    @Override
    public FinMode getMode() { return this.mode; }

    @Override
    public List<FinSpanSegment> getSpanSegments() { return this.spanSegments; }

    @Override
    public BlockPos controllerPos() { return this.getBlockPos(); }

    public boolean spanContains(final CoasterPathTrackFrame.GraphHit hit) {
        // An empty span never matches, so this is false.
        return this.matchingSegment(hit) != null;
    }

    @Override
    public FinSpanSegment matchingSegment(final CoasterPathTrackFrame.GraphHit hit) {
        // The first matching segment wins, so list order decides which segment is returned when
        // segments overlap.
        for (final FinSpanSegment s : this.spanSegments) {
            if (s.matches(hit.edge(), hit.t())) return s;
        }
        return null;
    }

    /** Replace the span. */
    public void setSpan(final List<FinSpanSegment> segments) {
        // Stores an unmodifiable copy, so later edits to the caller's list are not seen;
        // List.copyOf throws on null elements.
        this.spanSegments = List.copyOf(segments);
        // Registers here as well, in case initialize ran while there was no level.
        this.register();
        this.setChanged();
        this.sendData();
    }

    /** Clear the span. */
    public void clearSpan() {
        // The block stays registered; hasSpan simply becomes false.
        this.spanSegments = List.of();
        this.setChanged();
        this.sendData();
    }

    /** Cycle the mode in {@code dir} (+1/-1) and flip the strength label. */
    public void cycleMode(final int dir) {
        // The label is refreshed before syncing so the scroll box matches the new mode.
        this.mode = this.mode.cycle(dir);
        this.refreshStrengthLabel();
        this.setChanged();
        this.sendData();
    }

    @Override
    public void write(final CompoundTag compound, final HolderLookup.Provider registries, final boolean clientPacket) {
        // The mode is always written, but segments only when there are any; read treats a missing
        // list as an empty span, so clearing still reaches clients.
        compound.putString("SpanMode", this.mode.key());
        if (!this.spanSegments.isEmpty()) {
            final ListTag list = new ListTag();
            for (final FinSpanSegment s : this.spanSegments) list.add(s.write());
            compound.put("SpanSegments", list);
        }
        super.write(compound, registries, clientPacket);
    }

    @Override
    protected void read(final CompoundTag compound, final HolderLookup.Provider registries, final boolean clientPacket) {
        // The label is refreshed right after reading, so a mode change that arrives by sync also
        // updates the scroll box text.
        this.mode = FinMode.byKey(compound.getString("SpanMode"));
        this.refreshStrengthLabel();
        if (compound.contains("SpanSegments", Tag.TAG_LIST)) {
            final List<FinSpanSegment> segments = new ArrayList<>();
            // Asking for a compound-typed list makes each cast valid, because a list of any other
            // element type comes back empty.
            for (final Tag t : compound.getList("SpanSegments", Tag.TAG_COMPOUND)) {
                segments.add(FinSpanSegment.read((CompoundTag) t));
            }
            this.spanSegments = List.copyOf(segments);
        } else {
            this.spanSegments = List.of();
        }
        // The fin's own fields are restored before the superclass reads its data.
        super.read(compound, registries, clientPacket);
    }
}
