// Stand-in for dev.simulated_team.simulated.content.blocks.redstone_magnet.RedstoneMagnetBlockEntity (Simulated): plain, written from the mod's calls.
package dev.simulated_team.simulated.content.blocks.redstone_magnet;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A magnet's block entity: keeps the redstone signal around it (signalStrength 0..15, powered), listed in
 * GLOBAL_REDSTONE_MAGNET_MAP while loaded, and knows the sub-level it was last seen on.
 */
public class RedstoneMagnetBlockEntity extends SmartBlockEntity {
    public static final MagnetMap GLOBAL_REDSTONE_MAGNET_MAP = new MagnetMap();

    protected int signalStrength;
    protected boolean powered;
    private SubLevel latestSubLevel;
    private boolean listed;

    public RedstoneMagnetBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void initialize() {
        super.initialize();
        if (level != null && !listed) {
            GLOBAL_REDSTONE_MAGNET_MAP.add(level, worldPosition);
            listed = true;
        }
        if (level != null && !level.isClientSide) updateSignal();
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        latestSubLevel = Sable.HELPER.getContaining(level, worldPosition);
        if (!level.isClientSide) updateSignal();
    }

    /** Reads the strongest neighbour signal; syncs when it changed. */
    public void updateSignal() {
        if (level == null || level.isClientSide) return;
        int best = level.getBestNeighborSignal(worldPosition);
        if (best == signalStrength) return;
        signalStrength = best;
        powered = best > 0;
        sendData();
    }

    /** The sub-level holding this magnet at its last tick (null = the plain world). */
    public SubLevel getLatestSubLevel() {
        if (latestSubLevel == null && level != null) latestSubLevel = Sable.HELPER.getContaining(level, worldPosition);
        return latestSubLevel;
    }

    /** Also run on chunk unload (SmartBlockEntity.onChunkUnloaded). */
    @Override
    public void invalidate() {
        if (listed && level != null) GLOBAL_REDSTONE_MAGNET_MAP.remove(level, worldPosition);
        listed = false;
        super.invalidate();
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putInt("SignalStrength", signalStrength);
        tag.putBoolean("Powered", powered);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        signalStrength = tag.getInt("SignalStrength");
        powered = tag.getBoolean("Powered");
        super.read(tag, registries, clientPacket);
    }

    /** Every loaded magnet position, per level and chunk section. */
    public static final class MagnetMap {
        public final Map<LevelAccessor, Map<SectionPos, HashSet<BlockPos>>> magnetMap = new HashMap<>();

        synchronized void add(LevelAccessor level, BlockPos pos) {
            magnetMap.computeIfAbsent(level, l -> new HashMap<>())
                    .computeIfAbsent(SectionPos.of(pos), s -> new HashSet<>()).add(pos.immutable());
        }

        synchronized void remove(LevelAccessor level, BlockPos pos) {
            Map<SectionPos, HashSet<BlockPos>> sections = magnetMap.get(level);
            if (sections == null) return;
            SectionPos section = SectionPos.of(pos);
            HashSet<BlockPos> set = sections.get(section);
            if (set != null && set.remove(pos) && set.isEmpty()) sections.remove(section);
            if (sections.isEmpty()) magnetMap.remove(level);
        }
    }
}
