/*
 * Extends the swivel bearing with a link receiver that, while a signal is present, glides the
 * bearing's target angle back to zero. onLinkSignal stores the received power, and tick turns
 * positive power into a reset. A reset snapshots the target angle once, then each server tick
 * steps it toward zero in glideTowardStart and writes it into the parent's private field by
 * reflection. While resetting, the parent's lock option is forced to 0 around super.tick and
 * restored afterwards. write, remove and invalidate also restore it, so the player's own value is
 * what gets saved or left behind. A reset ends only when the angle is exactly zero and the power
 * is zero.
 */
package dev.garbetra.coasterfins.block;

import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.apache.commons.lang3.tuple.Pair;

public class LinkedSwivelBearingBlockEntity extends SwivelBearingBlockEntity {

    /**
     * Step tuning for glideTowardStart: each tick moves 7% of the remaining error, capped at 3.5
     * degrees and raised to at least 0.35, and snaps to zero within 0.4. At angle 90 the error is
     * -90, and -6.3 clamps to -3.5; at angle 3 the error is -3, and -0.21 is raised to -0.35.
     */
    private static final double RESET_FACTOR = 0.07;
    private static final double RESET_MAX_STEP = 3.5;
    private static final double RESET_MIN_STEP = 0.35;
    private static final double RESET_SNAP = 0.4;

    /**
     * Value written into the lock option while a reset is running.
     */
    private static final int LOCKED_ALWAYS = 0;

    /**
     * Reflective handles looked up on first use and cached statically, so every instance shares
     * them.
     */
    private static Field TARGET_ANGLE;
    private static Field LOCK_OPTION;

    private LinkBehaviour link;
    private int linkPower;
    private boolean resetting;
    private boolean needSnapshot;
    private double resetAngle;
    /**
     * A value of -1 means nothing is saved. beginForcedLock saves only when this is negative, so
     * forcing again on later ticks keeps the player's original setting until the reset finishes
     * and clears it.
     */
    private int savedLockValue = -1;
    /**
     * True while option.value holds the forced value; endForcedLock restores only when this is
     * set, so unpaired calls do nothing.
     */
    private boolean lockOptionForced;

    public LinkedSwivelBearingBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super((BlockEntityType) type, pos, state);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        final Pair<ValueBoxTransform, ValueBoxTransform> slots =
                ValueBoxTransform.Dual.makeSlots(LinkedFrequencySlot::new);
        // Each signal on the frequency set in these slots updates linkPower through onLinkSignal.
        this.link = LinkBehaviour.receiver(this, slots, this::onLinkSignal);
        behaviours.add(this.link);
    }

    private void onLinkSignal(final int power) {
        this.linkPower = power;
    }

    @Override
    public void tick() {
        final boolean server = this.level != null && !this.level.isClientSide();
        // A reset starts only on the server and only when none is running. needSnapshot defers
        // reading the angle until after super.tick.
        if (server && this.linkPower > 0 && !this.resetting) {
            this.resetting = true;
            this.needSnapshot = true;
        }
        // Decided before super.tick so begin and end stay paired around this one call, with the
        // parent tick seeing the forced lock value.
        final boolean holdLock = server && this.resetting;
        if (holdLock) {
            this.beginForcedLock();
        }
        super.tick();
        if (holdLock) {
            this.endForcedLock();
        }
        if (!server) {
            return;
        }
        if (this.resetting) {
            if (this.needSnapshot) {
                // Taken after super.tick, so the snapshot reflects the parent's angle for this
                // tick.
                this.resetAngle = this.getTargetAngleDegrees();
                this.needSnapshot = false;
            }
            this.glideTowardStart();
            // Exact zero is reached only through the snap in glideTowardStart. While power stays
            // above zero, the reset keeps holding the angle at zero. Clearing savedLockValue lets
            // the next reset capture the current setting.
            if (this.resetAngle == 0.0 && this.linkPower <= 0) {
                this.resetting = false;
                this.savedLockValue = -1;
            }
        }
    }

    @Override
    public void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        // Persist the player's own lock setting, not the temporarily forced one
        final boolean wasForced = this.lockOptionForced;
        // The forced state is remembered, undone for serialising, then reapplied only if a reset
        // is still running.
        this.endForcedLock();
        super.write(tag, registries, clientPacket);
        if (wasForced && this.resetting) {
            this.beginForcedLock();
        }
    }

    @Override
    public void remove() {
        // Puts the player's lock value back before the entity goes away.
        this.endForcedLock();
        super.remove();
    }

    @Override
    public void invalidate() {
        this.endForcedLock();
        super.invalidate();
    }

    private void glideTowardStart() {
        // When the lock option can't be reached, the POWERED state is set to true instead; flag 3
        // triggers a block update and sends the change to clients.
        if (this.lockOption() == null) {
            final BlockState state = this.getBlockState();
            if (state.hasProperty(BlockStateProperties.POWERED) && !state.getValue(BlockStateProperties.POWERED)) {
                this.level.setBlock(this.worldPosition, state.setValue(BlockStateProperties.POWERED, true), 3);
            }
        }
        // Wrapping takes the short way round. A snapshot of 350 gives an error of 10, so the angle
        // climbs toward 360 until the error is within 0.4 and it snaps to 0.
        final double error = Mth.wrapDegrees(-this.resetAngle);
        if (Math.abs(error) <= RESET_SNAP) {
            this.resetAngle = 0.0;
        }
        else {
            double step = Mth.clamp(error * RESET_FACTOR, -RESET_MAX_STEP, RESET_MAX_STEP);
            // The minimum step keeps small errors from stalling short of the snap range; copySign
            // keeps the error's direction.
            if (Math.abs(step) < RESET_MIN_STEP) {
                step = Math.copySign(RESET_MIN_STEP, error);
            }
            this.resetAngle += step;
        }
        this.setTargetAngle(this.resetAngle);
        this.updateServoCoefficients();
    }

    // Writes the parent's private target angle via reflection; failures are ignored
    private void setTargetAngle(final double value) {
        try {
            if (LinkedSwivelBearingBlockEntity.TARGET_ANGLE == null) {
                (LinkedSwivelBearingBlockEntity.TARGET_ANGLE = SwivelBearingBlockEntity.class.getDeclaredField("targetAngleDegrees")).setAccessible(true);
            }
            // Writes into this instance's inherited field.
            LinkedSwivelBearingBlockEntity.TARGET_ANGLE.setDouble(this, value);
        }
        catch (Exception ex) {}
    }

    private void beginForcedLock() {
        final ScrollValueBehaviour option = this.lockOption();
        // Without a lock option there is nothing to restore, so the forced flag is cleared.
        if (option == null) {
            this.lockOptionForced = false;
            return;
        }
        if (this.savedLockValue < 0) {
            this.savedLockValue = option.value;
        }
        option.value = LOCKED_ALWAYS;
        this.lockOptionForced = true;
    }

    private void endForcedLock() {
        if (!this.lockOptionForced) {
            return;
        }
        final ScrollValueBehaviour option = this.lockOption();
        // The value is restored only if one was saved, so a never-saved -1 is never written into
        // the option.
        if (option != null && this.savedLockValue >= 0) {
            option.value = this.savedLockValue;
        }
        this.lockOptionForced = false;
    }

    // Reads the parent's private lock option behaviour via reflection, or null if unavailable
    private ScrollValueBehaviour lockOption() {
        try {
            if (LinkedSwivelBearingBlockEntity.LOCK_OPTION == null) {
                (LinkedSwivelBearingBlockEntity.LOCK_OPTION = SwivelBearingBlockEntity.class.getDeclaredField("lockedDefaultOption")).setAccessible(true);
            }
            final Object value = LinkedSwivelBearingBlockEntity.LOCK_OPTION.get(this);
            // A field holding something other than a ScrollValueBehaviour is treated the same as a
            // failed lookup.
            return (value instanceof ScrollValueBehaviour) ? ((ScrollValueBehaviour)value) : null;
        }
        catch (Exception ignored) {
            return null;
        }
    }
}
