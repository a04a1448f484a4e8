// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Takes vertices element by element; every call returns this for chaining. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int r, int g, int b, int a);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setUv1(int u, int v);
    VertexConsumer setUv2(int u, int v);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }
    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }
    default VertexConsumer setLight(int packed) { return setUv2(packed & 0xFFFF, packed >> 16 & 0xFFFF); }
    default VertexConsumer setOverlay(int packed) { return setUv1(packed & 0xFFFF, packed >> 16 & 0xFFFF); }

    /** Emits the quad's four vertices, moved by the pose and coloured by (r,g,b,a). */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a, int light, int overlay) {
        int[] v = quad.getVertices();
        // A quad with no direction gets the up normal (0, 1, 0) here, while the game's putBulkData
        // takes the normal from the quad's direction with no null case.
        Vector3f n = pose.normal().transform(quad.getDirection() == null ? new Vector3f(0, 1, 0)
                : new Vector3f(quad.getDirection().getStepX(), quad.getDirection().getStepY(), quad.getDirection().getStepZ()));
        for (int i = 0; i + BakedQuad.STRIDE <= v.length; i += BakedQuad.STRIDE) {
            addVertex(pose.pose(), Float.intBitsToFloat(v[i]), Float.intBitsToFloat(v[i + 1]), Float.intBitsToFloat(v[i + 2]))
                    .setColor(r, g, b, a).setUv(Float.intBitsToFloat(v[i + 4]), Float.intBitsToFloat(v[i + 5]))
                    .setOverlay(overlay).setLight(light).setNormal(n.x, n.y, n.z);
        }
    }
}
