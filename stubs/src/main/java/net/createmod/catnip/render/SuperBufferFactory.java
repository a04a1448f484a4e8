// Stand-in for net.createmod.catnip.render.SuperBufferFactory (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.MeshData;
import net.minecraft.world.level.block.state.BlockState;

/** Makes SuperByteBuffers from built meshes or from a block's model. */
public class SuperBufferFactory {
    private static final SuperBufferFactory INSTANCE = new SuperBufferFactory();

    public static SuperBufferFactory getInstance() { return INSTANCE; }

    /** A copy of the mesh (a built mesh has vertices: BufferBuilder.build() gives null otherwise); the caller closes it. */
    public SuperByteBuffer create(MeshData data) { return new SuperByteBuffer(data == null); }

    /** The block's model as a mesh: empty for air. */
    public SuperByteBuffer createForBlock(BlockState state) { return new SuperByteBuffer(state == null || state.isAir()); }
}
