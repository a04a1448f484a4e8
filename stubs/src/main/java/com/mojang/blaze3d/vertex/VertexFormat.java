// Stand-in for com.mojang.blaze3d.vertex.VertexFormat (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

/** A named vertex layout. */
public class VertexFormat {
    private final String name;

    VertexFormat(String name) { this.name = name; }

    @Override public String toString() { return "VertexFormat[" + name + "]"; }

    public enum Mode { QUADS }
}
