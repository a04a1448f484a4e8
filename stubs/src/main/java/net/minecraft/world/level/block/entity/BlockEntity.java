// Stand-in for net.minecraft.world.level.block.entity.BlockEntity (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** Block entity: position, state, level, removed flag, NBT save/load (with NeoForge attachments) and client sync hooks. */
public abstract class BlockEntity extends AttachmentHolder {
    private static final String ATTACHMENTS_KEY = "neoforge:attachments";

    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected Level level;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public boolean hasLevel() { return level != null; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }

    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }
    /** NeoForge: called once the block entity is in its level. */
    public void onLoad() {}
    /** NeoForge: called when the chunk holding it unloads. */
    public void onChunkUnloaded() {}

    public void setChanged() { if (level != null) level.blockEntityChanged(worldPosition); }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    /** Loads attachments (when present) and then the block entity's own data. */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains(ATTACHMENTS_KEY)) deserializeAttachments(registries, tag.getCompound(ATTACHMENTS_KEY));
        loadAdditional(tag, registries);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        putAttachments(tag, registries);
        return tag;
    }

    /** Own data plus id, x, y, z. */
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        if (id != null) tag.putString("id", id.toString());
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /** What the client receives when the chunk is sent; by default only the attachments. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        putAttachments(tag, registries);
        return tag;
    }

    /** The packet sent on sendBlockUpdated; null = nothing sent (the game's default). */
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    /** NeoForge: the client receives the packet built by getUpdatePacket. */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        CompoundTag tag = packet.getTag();
        if (tag != null && !tag.isEmpty()) loadWithComponents(tag, registries);
    }

    /** NeoForge: the client receives the update tag. */
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) { loadWithComponents(tag, registries); }

    private void putAttachments(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag att = serializeAttachments(registries);
        if (att != null && !att.isEmpty()) tag.put(ATTACHMENTS_KEY, att);
    }
}
