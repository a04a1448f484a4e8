// Stand-in for dev.silvergold.simulatedcoasters.ponder.elements.ChainLiftExtrasElement (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.ponder.elements;

import com.mojang.blaze3d.vertex.PoseStack;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;

/** A chain lift drawn between two anchors; its links scroll one block per 20 ticks while shown. */
public class ChainLiftExtrasElement extends AnimatedSceneElementBase {
    private final BlockPos start, end;
    private float phase;

    private ChainLiftExtrasElement(BlockPos start, BlockPos end) {
        this.start = start;
        this.end = end;
    }

    public static ChainLiftExtrasElement span(BlockPos start, BlockPos end) { return new ChainLiftExtrasElement(start, end); }

    public BlockPos start() { return start; }
    public BlockPos end() { return end; }
    /** Scroll of the links in [0,1). */
    public float phase() { return phase; }

    @Override public void reset(PonderScene scene) { super.reset(scene); phase = 0; }
    @Override public void tick(PonderScene scene) { if (visible) phase = (phase + 0.05F) % 1; }

    /** One link per block of the span (drawing nothing). */
    @Override protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
        PoseStack pose = graphics.pose();
        int n = (int) Math.ceil(Math.sqrt(start.distSqr(end)));
        for (int i = 0; i <= n; i++) {
            double t = n == 0 ? 0 : (i + phase) / n;
            pose.pushPose();
            pose.translate(start.getX() + (end.getX() - start.getX()) * t + 0.5, start.getY() + (end.getY() - start.getY()) * t + 1,
                    start.getZ() + (end.getZ() - start.getZ()) * t + 0.5);
            buffer.getBuffer(RenderType.cutout());
            pose.popPose();
        }
    }
}
