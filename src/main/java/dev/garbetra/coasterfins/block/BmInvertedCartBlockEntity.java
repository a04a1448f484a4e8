/*
 * Holds the inverted cart's block entity. It combines the restraint state from
 * CoasterSeatBlockEntity, sized to four seats, with three RGB tints. setColors masks each tint to
 * 24 bits and skips calls that change nothing. Otherwise it marks the block entity changed, sends
 * its data and a block update, and on the client marks the mesh dirty. write and read keep the
 * tints under the Primary, Secondary and Tertiary keys, falling back to white when a key is
 * missing.
 */
package dev.garbetra.coasterfins.block;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.registry.CFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockEntity for the in-world inverted car: the four-rider restraint state
 * (via the base) plus three recolourable tints (primary / secondary / tertiary)
 * painted with a Cart Painter. Unpainted, all three tints are white.
 */
public class BmInvertedCartBlockEntity extends CoasterSeatBlockEntity implements PaintedCladding {

    public static final int DEFAULT_PRIMARY = 0xFFFFFF;
    public static final int DEFAULT_SECONDARY = 0xFFFFFF;
    public static final int DEFAULT_TERTIARY = 0xFFFFFF;

    private int primaryColor = DEFAULT_PRIMARY;
    private int secondaryColor = DEFAULT_SECONDARY;
    private int tertiaryColor = DEFAULT_TERTIARY;

    public BmInvertedCartBlockEntity(BlockPos pos, BlockState state) {
        super(CFBlockEntities.BM_INVERTED_CART.get(), pos, state);
    }

    @Override public int seatCount() { return 4; }

    @Override public int getPrimaryColor() { return primaryColor; }
    @Override public int getSecondaryColor() { return secondaryColor; }
    @Override public int getTertiaryColor() { return tertiaryColor; }

    @Override
    public void setColors(int primary, int secondary, int tertiary) {
        // Masking drops the top byte, so 0xFF123456 becomes 0x123456. The top byte alone then
        // never counts as a change.
        primary &= 0xFFFFFF; secondary &= 0xFFFFFF; tertiary &= 0xFFFFFF;
        // Painting with the colours already set returns here with no save or sync.
        if (primary == primaryColor && secondary == secondaryColor && tertiary == tertiaryColor) return;
        primaryColor = primary; secondaryColor = secondary; tertiaryColor = tertiary;
        setChanged();
        sendData();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
            // On the client, the mesh is marked dirty at once instead of waiting for a packet.
            if (level.isClientSide) ClientCalls.markMeshDirty(level, worldPosition, getBlockState());
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putInt("Primary", primaryColor);
        tag.putInt("Secondary", secondaryColor);
        tag.putInt("Tertiary", tertiaryColor);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A missing key falls back to the default. A stored value is masked again, so a tag
        // written elsewhere with high bits set still yields 24-bit colours.
        primaryColor = tag.contains("Primary") ? tag.getInt("Primary") & 0xFFFFFF : DEFAULT_PRIMARY;
        secondaryColor = tag.contains("Secondary") ? tag.getInt("Secondary") & 0xFFFFFF : DEFAULT_SECONDARY;
        tertiaryColor = tag.contains("Tertiary") ? tag.getInt("Tertiary") & 0xFFFFFF : DEFAULT_TERTIARY;
        // The mesh is marked dirty only for client-bound packets read in a client level, not for a
        // disk load.
        if (clientPacket && level != null && level.isClientSide) {
            ClientCalls.markMeshDirty(level, worldPosition, getBlockState());
        }
    }
}
