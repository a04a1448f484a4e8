// Stand-in for com.mojang.blaze3d.vertex.MeshData (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

/** A built mesh: how many vertices were drawn; the vertex bytes are not kept. */
public class MeshData implements AutoCloseable {
    public record DrawState(int vertexCount) {}

    private final DrawState drawState;

    public MeshData(DrawState drawState) { this.drawState = drawState; }

    public DrawState drawState() { return drawState; }
    @Override public void close() {}
}
