// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity (Simulated Coasters): plain, written from the mod's calls.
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
import org.joml.Vector3d;

import java.util.UUID;

/** The rivet's block entity (at the centre of its own one-block sub-level): its host, face and attach point. */
public class RivetBlockEntity extends BlockEntity {
    private RivetHostKey hostKey;
    private Direction face = Direction.UP;
    private RivetPlacement.Attachment attachment = new RivetPlacement.Attachment(0.5, 0.5, 0.5);
    int yRotation;
    private boolean hostLocked;

    public RivetBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public RivetHostKey hostKey() { return hostKey; }

    public BlockPos hostPos() { return hostKey == null ? null : hostKey.cell(); }

    public RivetPlacement.Attachment attachment() { return attachment; }

    public Direction face() { return face; }

    public int yRotationDegrees() { return yRotation; }

    public boolean isHostLocked() { return hostLocked; }

    public void rebindHost(RivetHostKey key, Direction face, RivetPlacement.Attachment attachment) {
        this.hostKey = key;
        this.face = face;
        this.attachment = attachment;
        setChanged();
    }

    /** Locks the rivet body to its host: puts it at the attach point under the host's pose. */
    public void applyHostLock(ServerSubLevel rivetSub) {
        if (!(getLevel() instanceof ServerLevel level) || hostKey == null || rivetSub == null) return;
        BlockState host = level.getBlockState(hostPos());
        if (host.isAir()) return;
        Vector3d p = new Vector3d(hostPos().getX() + attachment.lx(), hostPos().getY() + attachment.ly(),
                hostPos().getZ() + attachment.lz());
        SubLevel hostSub = Sable.HELPER.getContaining(level, hostPos());
        if (hostSub != null) {
            hostSub.logicalPose().transformPosition(p);
            rivetSub.logicalPose().orientation().set(hostSub.logicalPose().orientation());
        }
        rivetSub.logicalPose().orientation().rotateY(Math.toRadians(yRotation));
        rivetSub.logicalPose().position().set(p);
        if (hostSub instanceof ServerSubLevel s) {
            rivetSub.linearVelocity.set(s.linearVelocity);
            rivetSub.angularVelocity.set(s.angularVelocity);
        }
        hostLocked = true;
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
