// Stand-in for net.createmod.catnip.render.SuperByteBuffer (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** A baked mesh drawn with per-draw light and overlay; drawing draws nothing here. */
public class SuperByteBuffer {
    private final boolean empty;

    SuperByteBuffer(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }

    public SuperByteBuffer reset() { return this; }
    public SuperByteBuffer light(int light) { return this; }
    public SuperByteBuffer overlay(int overlay) { return this; }
    public void renderInto(PoseStack pose, VertexConsumer consumer) {}
}
