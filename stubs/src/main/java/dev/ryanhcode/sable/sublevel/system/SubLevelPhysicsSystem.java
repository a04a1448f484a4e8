// Stand-in for dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import net.minecraft.server.level.ServerLevel;

/** Physics of one server level. */
public class SubLevelPhysicsSystem {
    private final ServerLevel level;
    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    public SubLevelPhysicsSystem(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() { return level; }

    public PhysicsPipeline getPipeline() { return pipeline; }
}
