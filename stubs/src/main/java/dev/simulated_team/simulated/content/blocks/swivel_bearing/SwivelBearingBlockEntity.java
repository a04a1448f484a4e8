// Stand-in for dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity (Simulated): plain, written from the mod's calls.
package dev.simulated_team.simulated.content.blocks.swivel_bearing;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A servo bearing. While locked, the shaft turns the target angle (RPM x 0.3 degrees per tick) and the servo drives
 * the bearing's angle toward it (at most 10 degrees per tick); while unlocked the bearing is free and the target
 * follows its angle. Lock option (lockedDefaultOption): 0 always locked, 1 locked while powered, 2 locked while
 * unpowered. Stand-in: the angle is kept here; no sub-level is turned.
 */
public class SwivelBearingBlockEntity extends KineticBlockEntity {
    private static final int ALWAYS_LOCKED = 0, LOCKED_WHEN_POWERED = 1, LOCKED_WHEN_UNPOWERED = 2;
    private static final double SERVO_GAIN = 0.5, SERVO_MAX_STEP = 10;

    private double targetAngleDegrees;
    private ScrollValueBehaviour lockedDefaultOption;
    protected double angle;
    private double servoStep;

    public SwivelBearingBlockEntity(BlockEntityType<? extends SwivelBearingBlockEntity> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        lockedDefaultOption = new ScrollValueBehaviour(Component.translatable("simulated.swivel_bearing.lock_option"), this, new LockSlot());
        lockedDefaultOption.between(ALWAYS_LOCKED, LOCKED_WHEN_UNPOWERED);
        behaviours.add(lockedDefaultOption);
    }

    protected boolean isLocked() {
        int option = lockedDefaultOption.value;
        if (option == ALWAYS_LOCKED) return true;
        boolean powered = level != null && level.hasNeighborSignal(worldPosition);
        return option == LOCKED_WHEN_POWERED ? powered : !powered;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        double before = angle, targetBefore = targetAngleDegrees;
        if (isLocked()) {
            targetAngleDegrees = Mth.wrapDegrees(targetAngleDegrees + getSpeed() * 0.3);
            updateServoCoefficients();
            angle = Mth.wrapDegrees(angle + servoStep);
        } else {
            targetAngleDegrees = angle;
            servoStep = 0;
        }
        if (before != angle || targetBefore != targetAngleDegrees) sendData();
    }

    public double getTargetAngleDegrees() { return targetAngleDegrees; }

    /** Recomputes the servo drive (this tick's step toward the target) from the current target and angle. */
    public void updateServoCoefficients() {
        double error = Mth.wrapDegrees(targetAngleDegrees - angle);
        servoStep = Math.abs(error) <= 0.5 ? error : Mth.clamp(error * SERVO_GAIN, -SERVO_MAX_STEP, SERVO_MAX_STEP);
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putDouble("TargetAngle", targetAngleDegrees);
        tag.putDouble("Angle", angle);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        targetAngleDegrees = tag.getDouble("TargetAngle");
        angle = tag.getDouble("Angle");
        super.read(tag, registries, clientPacket);
    }

    /** The lock option box, on the bearing's turning face. */
    private static final class LockSlot extends ValueBoxTransform {
        @Override
        public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
            Vec3 n = Vec3.atLowerCornerOf(state.getValue(DirectionalKineticBlock.FACING).getNormal());
            return new Vec3(0.5, 0.5, 0.5).add(n.scale(0.52));
        }

        @Override
        public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {}
    }
}
