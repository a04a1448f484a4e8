// Stand-in for dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import net.minecraft.server.level.ServerLevel;
import org.joml.Vector3dc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final SubLevelPhysicsSystem physicsSystem;

    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
        this.physicsSystem = new SubLevelPhysicsSystem(level);
    }

    @Override
    public List<ServerSubLevel> getAllSubLevels() {
        List<ServerSubLevel> out = new ArrayList<>();
        for (SubLevel s : super.getAllSubLevels()) out.add((ServerSubLevel) s);
        return out;
    }

    public SubLevelPhysicsSystem getPhysicsSystem() { return physicsSystem; }

    /** Stand-in: a new body on a fresh plot whose centre block's centre sits at worldPosition (no rotation). */
    public ServerSubLevel createSubLevel(Vector3dc worldPosition) {
        ServerSubLevel sub = new ServerSubLevel((ServerLevel) level, UUID.randomUUID(), allocatePlot());
        sub.logicalPose().position().set(worldPosition);
        sub.storeLastPose();
        add(sub);
        return sub;
    }
}
