// Stand-in for dev.silvergold.simulatedcoasters.track.cart.CoasterCartBlock (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathGraphManager;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Vector3d;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** The cart body block; a sub-level holding one is a coaster cart. */
public class CoasterCartBlock extends Block {
    /** Squared distance within which a cart counts as snapped onto the track. */
    public static final double SNAP_DIST_SQ = 2.5 * 2.5;
    /** Per cart: whether it was snapped onto the track at the last physics step. */
    private static final Map<ServerSubLevel, Boolean> LAST_SNAP_ENGAGED_SYNCED =
            Collections.synchronizedMap(new WeakHashMap<>());

    static {
        NeoForge.EVENT_BUS.addListener(ForgeSablePrePhysicsTickEvent.class, CoasterCartBlock::updateEngagement);
    }

    public CoasterCartBlock(Properties properties) {
        super(properties);
    }

    private static void updateEngagement(ForgeSablePrePhysicsTickEvent event) {
        ServerLevel level = event.getPhysicsSystem().getLevel();
        if (!(SubLevelContainer.getContainer(level) instanceof ServerSubLevelContainer container)) return;
        for (ServerSubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || !CoasterCartResolve.isCartSubLevel(sub)) continue;
            Vector3d c = CoasterCartResolve.cartCenterWorld(sub);
            LAST_SNAP_ENGAGED_SYNCED.put(sub, c != null && CoasterPathTrackFrame.nearestGraphHit(level,
                    CoasterPathGraphManager.get(level), new Vec3(c.x, c.y, c.z), SNAP_DIST_SQ) != null);
        }
    }
}
