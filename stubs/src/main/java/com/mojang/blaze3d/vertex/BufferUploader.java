// Stand-in for com.mojang.blaze3d.vertex.BufferUploader (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Draws nothing; the mesh is released as after a real draw. */
    public static void drawWithShader(MeshData mesh) { mesh.close(); }
}
