// Stand-in for net.minecraft.client.particle.SingleQuadParticle (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A camera-facing square of side 2 x quadSize. */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    public float getQuadSize(float partialTick) { return quadSize; }

    @Override public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        // This stub always takes the camera's own rotation, with no facing-camera mode for
        // subclasses to override, unlike Minecraft, whose default mode gives this same rotation.
        Quaternionf q = new Quaternionf(camera.rotation());
        if (roll != 0) q.rotateZ(Mth.lerp(partialTick, oRoll, roll));
        renderRotatedQuad(buffer, camera, q, partialTick);
    }

    protected void renderRotatedQuad(VertexConsumer buffer, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 c = camera.getPosition();
        renderRotatedQuad(buffer, rotation, (float) (Mth.lerp(partialTick, xo, x) - c.x),
                (float) (Mth.lerp(partialTick, yo, y) - c.y), (float) (Mth.lerp(partialTick, zo, z) - c.z), partialTick);
    }

    protected void renderRotatedQuad(VertexConsumer buffer, Quaternionf rotation, float x, float y, float z, float partialTick) {
        float size = getQuadSize(partialTick);
        int light = getLightColor(partialTick);
        corner(buffer, rotation, x, y, z, 1, -1, size, getU1(), getV1(), light);
        corner(buffer, rotation, x, y, z, 1, 1, size, getU1(), getV0(), light);
        corner(buffer, rotation, x, y, z, -1, 1, size, getU0(), getV0(), light);
        corner(buffer, rotation, x, y, z, -1, -1, size, getU0(), getV1(), light);
    }

    private void corner(VertexConsumer buffer, Quaternionf rotation, float x, float y, float z, float cx, float cy,
                        float size, float u, float v, int light) {
        Vector3f p = new Vector3f(cx, cy, 0).rotate(rotation).mul(size).add(x, y, z);
        buffer.addVertex(p.x, p.y, p.z).setUv(u, v).setColor(rCol, gCol, bCol, alpha).setLight(light);
    }

    protected abstract float getU0();
    protected abstract float getU1();
    protected abstract float getV0();
    protected abstract float getV1();
}
