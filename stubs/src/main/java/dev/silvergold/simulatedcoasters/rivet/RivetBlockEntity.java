// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.UUID;

/** The rivet's block entity (at the centre of its own one-block sub-level): its host, face and attach point. */
public class RivetBlockEntity extends BlockEntity {
    private RivetHostKey hostKey;
    private Direction face = Direction.UP;
    private RivetPlacement.Attachment attachment = new RivetPlacement.Attachment(0.5, 0.5, 0.5);
    int yRotation;

    public RivetBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public RivetHostKey hostKey() { return hostKey; }

    public BlockPos hostPos() { return hostKey == null ? null : hostKey.cell(); }

    public RivetPlacement.Attachment attachment() { return attachment; }

    public Direction face() { return face; }

    public int yRotationDegrees() { return yRotation; }

    public void rebindHost(RivetHostKey key, Direction face, RivetPlacement.Attachment attachment) {
        this.hostKey = key;
        this.face = face;
        this.attachment = attachment;
        setChanged();
    }

    /** Locks the rivet body to its host: puts it at the attach point under the host's pose (world hosts: a world lock). */
    public void applyHostLock(ServerSubLevel rivetSub) {
        if (!(getLevel() instanceof ServerLevel level) || hostKey == null || rivetSub == null) return;
        BlockState host = level.getBlockState(hostPos());
        if (host.isAir()) return;
        Vector3d p = new Vector3d(hostPos().getX() + attachment.lx(), hostPos().getY() + attachment.ly(),
                hostPos().getZ() + attachment.lz());
        ServerSubLevel hostSub = resolveHostSubLevel(level);
        Quaterniond orient = new Quaterniond();
        if (hostSub != null) {
            hostSub.logicalPose().transformPosition(p);
            orient.set(hostSub.logicalPose().orientation());
            removeWorldLock();
        }
        orient.rotateY(Math.toRadians(yRotation));
        if (hostSub == null && SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container) {
            addWorldLock(container, rivetSub, p, new Vector3d(0.5, 0.5, 0.5), orient);
        } else {
            rivetSub.logicalPose().orientation().set(orient);
            rivetSub.logicalPose().position().set(p);
        }
        if (hostSub != null) {
            rivetSub.linearVelocity.set(hostSub.linearVelocity);
            rivetSub.angularVelocity.set(hostSub.angularVelocity);
        }
    }

    /** The body the host cell belongs to: the saved host sub-level while it lives, else whatever holds the cell. */
    public ServerSubLevel resolveHostSubLevel(ServerLevel level) {
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        SubLevel saved = hostKey == null || c == null ? null : c.getSubLevel(hostKey.hostSubLevelId());
        if (saved instanceof ServerSubLevel s && !s.isRemoved()) return s;
        return hostPos() != null && Sable.HELPER.getContaining(level, hostPos()) instanceof ServerSubLevel s ? s : null;
    }

    /** Pins the body to a fixed world point (host in the world): pose set, no velocity. */
    public void addWorldLock(ServerSubLevelContainer container, ServerSubLevel rivetSub, Vector3d worldPoint, Vector3d rivetPoint,
            Quaterniond orient) {
        rivetSub.logicalPose().orientation().set(orient);
        rivetSub.logicalPose().position().set(worldPoint);
        rivetSub.linearVelocity.zero();
        rivetSub.angularVelocity.zero();
    }

    /** Releases the world lock (the body follows its host again); the stand-in keeps no lock state. */
    public void removeWorldLock() {}

    /** No host left: the cell is empty, or the "host" is the rivet's own body. */
    public boolean hasInvalidHost(ServerLevel level, ServerSubLevel rivetSub) {
        if (hostPos() == null || level.getBlockState(hostPos()).isAir()) return true;
        SubLevel holder = Sable.HELPER.getContaining(level, hostPos());
        return holder != null && rivetSub != null && holder.getUniqueId().equals(rivetSub.getUniqueId());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (hostKey == null) return;
        if (hostKey.hostSubLevelId() != null) tag.putUUID("HostSubLevel", hostKey.hostSubLevelId());
        tag.putLong("HostCell", hostKey.cell().asLong());
        tag.putInt("Face", face.ordinal());
        tag.putDouble("Lx", attachment.lx());
        tag.putDouble("Ly", attachment.ly());
        tag.putDouble("Lz", attachment.lz());
        tag.putInt("YRotation", yRotation);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (!tag.contains("HostCell")) return;
        UUID id = tag.hasUUID("HostSubLevel") ? tag.getUUID("HostSubLevel") : null;
        hostKey = new RivetHostKey(id, BlockPos.of(tag.getLong("HostCell")));
        face = Direction.values()[tag.getInt("Face")];
        attachment = new RivetPlacement.Attachment(tag.getDouble("Lx"), tag.getDouble("Ly"), tag.getDouble("Lz"));
        yRotation = tag.getInt("YRotation");
    }
}
