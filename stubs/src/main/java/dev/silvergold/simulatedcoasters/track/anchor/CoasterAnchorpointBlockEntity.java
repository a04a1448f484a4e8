// Stand-in for dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.anchor;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphLookup;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import java.util.List;

/** Anchor node: joint bank of the track through it and an optional chain-lift drive shaft (kinetic). */
public class CoasterAnchorpointBlockEntity extends KineticBlockEntity {
    private Direction.Axis chainLiftShaftAxis;
    private float jointBankRadians;

    public CoasterAnchorpointBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The anchor's own behaviours (none in the stand-in); add-ons append theirs here. */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public boolean hasChainLiftShaft() { return chainLiftShaftAxis != null; }

    public Direction.Axis getChainLiftShaftAxis() { return chainLiftShaftAxis; }

    public void setChainLiftShaft(Direction.Axis axis) {
        chainLiftShaftAxis = axis;
        notifyUpdate();
    }

    public void clearChainLiftShaft() { setChainLiftShaft(null); }

    /** A chain lift runs from this anchor: a drive shaft and at least one track edge leaving it. */
    public boolean hasChainLiftSpan() {
        if (!hasChainLiftShaft() || getLevel() == null) return false;
        CoasterPathGraph graph = CoasterPathGraphLookup.get(getLevel());
        if (graph != null) for (CoasterPathEdge e : graph.edges()) if (e.from().equals(getBlockPos())) return true;
        return false;
    }

    /** Track legs (graph edges) meeting at this anchor. */
    public int legCount() {
        CoasterPathGraph graph = CoasterPathGraphLookup.get(getLevel());
        int n = 0;
        if (graph != null) for (CoasterPathEdge e : graph.edges()) if (e.from().equals(getBlockPos()) || e.to().equals(getBlockPos())) n++;
        return n;
    }

    /** A new leg to peer is allowed: another anchor, not yet joined to this one, and a free leg here. */
    public boolean canAcceptAnchorPeer(BlockPos peer) {
        if (peer == null || peer.equals(getBlockPos())) return false;
        CoasterPathGraph graph = CoasterPathGraphLookup.get(getLevel());
        if (graph != null && (graph.find(getBlockPos(), peer) != null || graph.find(peer, getBlockPos()) != null)) return false;
        return legCount() < 2;
    }

    public float getJointBankRadians() { return jointBankRadians; }

    public void setJointBankRadians(float radians) {
        jointBankRadians = radians;
        notifyUpdate();
    }

    /** The anchor's world-space centre (through the sub-level pose when the anchor is on one). */
    public static Vec3 worldCenter(Level level, BlockPos pos) {
        return CoasterPathGraphManager.sublevelWorldPosition(level, pos, Vec3.atCenterOf(pos));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (chainLiftShaftAxis != null) tag.putInt("ChainLiftShaftAxis", chainLiftShaftAxis.ordinal());
        tag.putFloat("JointBank", jointBankRadians);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        chainLiftShaftAxis = tag.contains("ChainLiftShaftAxis")
                ? Direction.Axis.values()[tag.getInt("ChainLiftShaftAxis")] : null;
        jointBankRadians = tag.getFloat("JointBank");
    }
}
