// Stand-in for com.mojang.blaze3d.vertex.ByteBufferBuilder (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

/** The memory a BufferBuilder writes into; nothing is kept in the stand-in. */
public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {}

    @Override public void close() {}
}
