/*
 * Holds the cart nose's block entity, which stores three 24-bit tints with non-white defaults.
 * setColors masks the tints, skips calls that change nothing, marks the block entity for saving
 * and sends a block update. saveAdditional and getUpdateTag write the same three keys, and
 * loadAdditional reads them. Both client receive paths, onDataPacket and handleUpdateTag, mark the
 * mesh dirty after loading. colorForTint maps a model tint index to one of the three channels.
 */
package dev.garbetra.coasterfins.block;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.registry.CFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CartNoseBlockEntity extends BlockEntity implements PaintedCladding {

    /**
     * These defaults apply to a fresh block entity and to any saved tag missing a key.
     */
    public static final int DEFAULT_PRIMARY = 0xA9814E;
    public static final int DEFAULT_SECONDARY = 0xE0C68C;
    public static final int DEFAULT_TERTIARY = 0x8B5A2B;

    private int primaryColor = DEFAULT_PRIMARY;
    private int secondaryColor = DEFAULT_SECONDARY;
    private int tertiaryColor = DEFAULT_TERTIARY;

    public CartNoseBlockEntity(BlockPos pos, BlockState state) {
        super(CFBlockEntities.CART_NOSE.get(), pos, state);
    }

    /** The three accent channels shared with {@link PaintedCladding}. */
    @Override public int getPrimaryColor() { return primaryColor; }
    @Override public int getSecondaryColor() { return secondaryColor; }
    @Override public int getTertiaryColor() { return tertiaryColor; }

    /** Picks the colour for a model tint index: 1 is secondary, 2 is tertiary,
     *  anything else is primary. */
    public static int colorForTint(int tintIndex, int primary, int secondary, int tertiary) {
        // Only 1 and 2 are special. A tint index of 0, 3 or -1 all yield primary.
        if (tintIndex == 2) {
            return tertiary;
        }
        if (tintIndex == 1) {
            return secondary;
        }
        return primary;
    }

    /** Sets the primary/secondary tints, keeping the current tertiary. */
    public void setColors(int primary, int secondary) {
        // Passing the current tertiary back in leaves it unchanged after masking.
        setColors(primary, secondary, tertiaryColor);
    }

    @Override
    public void setColors(int primary, int secondary, int tertiary) {
        primary &= 0xFFFFFF;
        secondary &= 0xFFFFFF;
        tertiary &= 0xFFFFFF;
        // An unchanged colour set returns here, so repeat painting sends no update.
        if (primary == primaryColor && secondary == secondaryColor && tertiary == tertiaryColor) return;
        primaryColor = primary;
        secondaryColor = secondary;
        tertiaryColor = tertiary;
        setChanged();
        if (level != null) {
            // On the server, sendBlockUpdated makes the game send this block entity's
            // getUpdatePacket to clients tracking the chunk.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
            if (level.isClientSide) {
                ClientCalls.markMeshDirty(level, worldPosition, getBlockState());
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The parent data is written first, then the three tints, all in the same tag that
        // loadAdditional reads.
        super.saveAdditional(tag, registries);
        tag.putInt("Primary", primaryColor);
        tag.putInt("Secondary", secondaryColor);
        tag.putInt("Tertiary", tertiaryColor);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key gives the default, and present values are masked to 24 bits.
        primaryColor = tag.contains("Primary") ? tag.getInt("Primary") & 0xFFFFFF : DEFAULT_PRIMARY;
        secondaryColor = tag.contains("Secondary") ? tag.getInt("Secondary") & 0xFFFFFF : DEFAULT_SECONDARY;
        tertiaryColor = tag.contains("Tertiary") ? tag.getInt("Tertiary") & 0xFFFFFF : DEFAULT_TERTIARY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Mirrors saveAdditional so the client receives the colours.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("Primary", primaryColor);
        tag.putInt("Secondary", secondaryColor);
        tag.putInt("Tertiary", tertiaryColor);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the three tints.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider lookup) {
        // The parent call loads the packet's tag first, so the mesh is rebuilt with the new
        // colours.
        super.onDataPacket(connection, packet, lookup);
        markClientMeshDirty();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookup) {
        // This is the chunk-load path: the tag is applied first, then the mesh is redrawn.
        super.handleUpdateTag(tag, lookup);
        markClientMeshDirty();
    }

    /**
     * Does nothing on the server or before the block entity has a level.
     */
    private void markClientMeshDirty() {
        if (level != null && level.isClientSide) {
            ClientCalls.markMeshDirty(level, worldPosition, getBlockState());
        }
    }
}
