// Stand-in for com.mojang.blaze3d.vertex.MeshData (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

/** A built mesh: what was drawn (format, vertex count, mode); the vertex bytes are not kept. */
public class MeshData implements AutoCloseable {
    public record DrawState(VertexFormat format, int vertexCount, VertexFormat.Mode mode) {}

    private final DrawState drawState;
    private boolean closed;

    public MeshData(DrawState drawState) { this.drawState = drawState; }

    public DrawState drawState() { return drawState; }
    @Override public void close() { closed = true; }
}
