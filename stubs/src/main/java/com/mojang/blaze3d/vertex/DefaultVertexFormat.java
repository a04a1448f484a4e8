// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("BLOCK");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR");
}
