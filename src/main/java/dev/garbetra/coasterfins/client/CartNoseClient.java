package dev.garbetra.coasterfins.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Client side of the painted carts: redraws a cart block so its new tint shows. */
public final class CartNoseClient {

    /**
     * Holds static entry points only, so it is never instantiated.
     */
    private CartNoseClient() {}

    /**
     * Has the level renderer rebuild the block at pos, so the block colour handler is asked for the
     * new tints. The state is unchanged, so it is passed as both the old and the new one.
     */
    public static void markMeshDirty(Level level, BlockPos pos, BlockState state) {
        Minecraft mc = Minecraft.getInstance();
        // Only the level the renderer draws has a mesh to rebuild; other client-side levels (such
        // as ponder scenes) are left alone.
        if (level == null || level != mc.level || mc.levelRenderer == null) return;
        // UPDATE_IMMEDIATE rebuilds the section on this frame instead of on a worker thread.
        mc.levelRenderer.blockChanged(level, pos, state, state, Block.UPDATE_IMMEDIATE);
    }
}
