// Stand-in for com.simibubi.create.foundation.blockEntity.SmartBlockEntity (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity built from behaviours. Behaviours are collected through addBehaviours in the constructor
 * (one per BehaviourType, the later one wins, in insertion order); initialize() runs on the first tick with a
 * level; tick() ticks them; write/read(clientPacket) carry them in the full save (false) and in the update
 * tag / data packet (true).
 */
public abstract class SmartBlockEntity extends BlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private boolean initialized;
    private boolean unloaded;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        List<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        for (BlockEntityBehaviour b : list) behaviours.put(b.getType(), b);
    }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    /** Runs once, on the first tick with a level. */
    public void initialize() {
        forEachBehaviour(BlockEntityBehaviour::initialize);
    }

    public void tick() {
        if (!initialized && hasLevel()) {
            initialized = true;
            initialize();
        }
        forEachBehaviour(BlockEntityBehaviour::tick);
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        forEachBehaviour(b -> b.write(tag, registries, clientPacket));
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        forEachBehaviour(b -> b.read(tag, registries, clientPacket));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        write(tag, registries, true);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("neoforge:attachments")) deserializeAttachments(registries, tag.getCompound("neoforge:attachments"));
        read(tag, registries, true);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    /** Marks the block entity changed and sends its update tag to the clients. */
    public void sendData() {
        setChanged();
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    public void notifyUpdate() {
        sendData();
    }

    /** The block entity leaves the level: behaviours unload. */
    public void invalidate() {
        forEachBehaviour(BlockEntityBehaviour::unload);
    }

    /** The block was removed (not a chunk unload). */
    public void remove() {}

    /** The block was broken or replaced: behaviours get destroy(). */
    public void destroy() {
        forEachBehaviour(BlockEntityBehaviour::destroy);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (unloaded) return;
        unloaded = true;
        invalidate();
    }

    @Override
    public void setRemoved() {
        boolean wasRemoved = isRemoved();
        super.setRemoved();
        if (wasRemoved || unloaded) return;
        destroy();
        remove();
        invalidate();
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }

    private void forEachBehaviour(Consumer<BlockEntityBehaviour> action) {
        for (BlockEntityBehaviour b : new ArrayList<>(behaviours.values())) action.accept(b);
    }
}
