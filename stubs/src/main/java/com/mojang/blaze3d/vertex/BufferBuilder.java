// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

/** Counts the vertices it is given (their data is dropped); build() hands out a MeshData, or null when empty. */
public class BufferBuilder implements VertexConsumer {
    private int vertices;
    private boolean built;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {}

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        if (built) throw new IllegalStateException("Not building!");
        vertices++;
        return this;
    }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setUv1(int u, int v) { return this; }
    @Override public VertexConsumer setUv2(int u, int v) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }

    public MeshData build() {
        if (built) throw new IllegalStateException("Not building!");
        built = true;
        return vertices == 0 ? null : new MeshData(new MeshData.DrawState(vertices));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
