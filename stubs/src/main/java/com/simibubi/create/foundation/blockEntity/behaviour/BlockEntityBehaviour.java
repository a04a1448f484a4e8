// Stand-in for com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;

/** A piece of block entity logic run by its SmartBlockEntity (initialize once, tick, save/load, unload). */
public abstract class BlockEntityBehaviour {
    public SmartBlockEntity blockEntity;

    public BlockEntityBehaviour(SmartBlockEntity be) {
        this.blockEntity = be;
    }

    public abstract BehaviourType<?> getType();

    public void initialize() {}

    public void tick() {}

    /** The block entity left the level (chunk unload or removal). */
    public void unload() {}

    /** The block was removed (broken or replaced). */
    public void destroy() {}

    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {}

    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {}

    public Level getWorld() { return blockEntity.getLevel(); }

    public BlockPos getPos() { return blockEntity.getBlockPos(); }

    /** The behaviour of that type on the SmartBlockEntity at pos, or null. */
    public static <T extends BlockEntityBehaviour> T get(BlockGetter reader, BlockPos pos, BehaviourType<T> type) {
        if (reader == null || pos == null) return null;
        return reader.getBlockEntity(pos) instanceof SmartBlockEntity sbe ? sbe.getBehaviour(type) : null;
    }
}
