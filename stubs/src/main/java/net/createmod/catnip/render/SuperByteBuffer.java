// Stand-in for net.createmod.catnip.render.SuperByteBuffer (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** A baked mesh drawn with per-draw light and overlay (reset() clears them); drawing draws nothing here. */
public class SuperByteBuffer {
    private final boolean empty;
    private int light = -1, overlay = -1;
    private int draws;

    SuperByteBuffer(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }

    public SuperByteBuffer reset() {
        light = -1;
        overlay = -1;
        return this;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    public SuperByteBuffer overlay(int overlay) {
        this.overlay = overlay;
        return this;
    }

    public void renderInto(PoseStack pose, VertexConsumer consumer) {
        if (!empty) draws++;
    }

    /** Stand-in: how many times the mesh was drawn. */
    public int draws() { return draws; }
}
