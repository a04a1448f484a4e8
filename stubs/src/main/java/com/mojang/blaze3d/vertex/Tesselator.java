// Stand-in for com.mojang.blaze3d.vertex.Tesselator (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

/** The shared immediate-mode builder source. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final ByteBufferBuilder buffer = new ByteBufferBuilder(786432);

    public static Tesselator getInstance() { return INSTANCE; }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) { return new BufferBuilder(buffer, mode, format); }
}
