/*
 * Stores the cart's three cladding colours and reports seat occupancy for a four-seat cart.
 * occupiedCount gets its count from ToutatisCartSeats using the block's facing. setColors, write
 * and read keep the colours as 24-bit RGB. Both setColors and a client-side read ask ClientCalls
 * to rebuild the mesh, so a repaint shows at once.
 */
package dev.garbetra.coasterfins.block;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.logic.ToutatisCartSeats;
import dev.garbetra.coasterfins.registry.CFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Four-seat cart with three-color painted cladding. */
public class ToutatisCartBlockEntity extends CoasterSeatBlockEntity implements PaintedCladding {
    /**
     * These defaults apply to a new cart and to saved data that lacks a colour key.
     */
    private static final int DEFAULT_PRIMARY = 0xa9814e;
    private static final int DEFAULT_SECONDARY = 0xe0c68c;
    private static final int DEFAULT_TERTIARY = 0x8b5a2b;
    private int primaryColor = DEFAULT_PRIMARY;
    private int secondaryColor = DEFAULT_SECONDARY;
    private int tertiaryColor = DEFAULT_TERTIARY;

    public ToutatisCartBlockEntity(BlockPos pos, BlockState state) {
        super(CFBlockEntities.TOUTATIS_CART.get(), pos, state);
    }

    /** Four seats. */
    @Override
    public int seatCount() {
        return 4;
    }

    /** The occupied count depends on the facing-relative slot placement, so it cannot be counted
     *  generically — reuse {@link ToutatisCartSeats#occupiedCount}. */
    @Override
    public int occupiedCount() {
        // Without a level there are no entities to count, so the cart reads as empty.
        if (level == null) { return 0; }
        Direction facing = stateHasFacing() ? getBlockState().getValue(CartNoseBlock.FACING) : Direction.NORTH;
        return ToutatisCartSeats.occupiedCount(level, worldPosition, facing);
    }

    private boolean stateHasFacing() {
        return getBlockState().hasProperty(CartNoseBlock.FACING);
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }

    @Override
    public int getSecondaryColor() {
        return secondaryColor;
    }

    @Override
    public int getTertiaryColor() {
        return tertiaryColor;
    }

    @Override
    public void setColors(int primary, int secondary, int tertiary) {
        // Masking drops the top byte: 0xff336699 becomes 0x336699, so a colour with an alpha byte
        // and its plain RGB compare equal below.
        int primaryRgb = primary & 0xffffff, secondaryRgb = secondary & 0xffffff, tertiaryRgb = tertiary & 0xffffff;
        // Repainting with the same colours returns early and skips the save mark, the resync and
        // the mesh rebuild.
        if (primaryRgb == primaryColor && secondaryRgb == secondaryColor && tertiaryRgb == tertiaryColor) {
            return;
        }
        primaryColor = primaryRgb;
        secondaryColor = secondaryRgb;
        tertiaryColor = tertiaryRgb;
        // setChanged marks the data for saving, and sendData and sendBlockUpdated push the new
        // colours out to clients.
        setChanged();
        sendData();
        if (level != null){
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 10);
            // On the client the cladding mesh is marked dirty, so the new colours are redrawn.
            if (level.isClientSide){
                ClientCalls.markMeshDirty(level, worldPosition, getBlockState());
            }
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
        // Missing keys fall back to the defaults, and stored values are masked again, so any tag
        // still yields 24-bit colours.
        primaryColor = tag.contains("Primary") ? tag.getInt("Primary") & 0xffffff : DEFAULT_PRIMARY;
        secondaryColor = tag.contains("Secondary") ? tag.getInt("Secondary") & 0xffffff : DEFAULT_SECONDARY;
        tertiaryColor = tag.contains("Tertiary") ? tag.getInt("Tertiary") & 0xffffff : DEFAULT_TERTIARY;
        // Only client sync packets rebuild the mesh. Loading from disk on the server does not.
        if (clientPacket && level != null && level.isClientSide){
            ClientCalls.markMeshDirty(level, worldPosition, getBlockState());
        }
    }
}
