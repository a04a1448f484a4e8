// Stand-in for net.minecraft.client.particle.Particle (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A moving point with a box: falls by gravity, slows by friction, collides with blocks, dies at its lifetime. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    protected boolean onGround, hasPhysics = true, removed;
    protected float bbWidth = 0.6F, bbHeight = 1.8F;
    protected final RandomSource random = RandomSource.create();
    protected int age, lifetime;
    protected float gravity, friction = 0.98F;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    protected float roll, oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    /** Moves by (dx,dy,dz), clipped by block collision shapes (y first, then x, then z) when the particle has physics. */
    public void move(double dx, double dy, double dz) {
        double ox = dx, oy = dy, oz = dz;
        if (hasPhysics && (dx != 0 || dy != 0 || dz != 0)) {
            List<AABB> boxes = blockBoxes(bb.expandTowards(dx, dy, dz));
            dy = clip(boxes, bb, 1, dy);
            dx = clip(boxes, bb.move(0, dy, 0), 0, dx);
            dz = clip(boxes, bb.move(dx, dy, 0), 2, dz);
        }
        if (dx != 0 || dy != 0 || dz != 0) {
            setBoundingBox(getBoundingBox().move(dx, dy, dz));
            setLocationFromBoundingbox();
        }
        onGround = oy != dy && oy < 0;
        if (ox != dx) xd = 0;
        if (oz != dz) zd = 0;
    }

    /** The block collision boxes in the cells the box touches. */
    private List<AABB> blockBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int x = Mth.floor(area.minX); x <= Mth.floor(area.maxX); x++)
            for (int y = Mth.floor(area.minY); y <= Mth.floor(area.maxY); y++)
                for (int z = Mth.floor(area.minZ); z <= Mth.floor(area.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : level.getBlockState(p).getCollisionShape(level, p).toAabbs()) out.add(b.move(p));
                }
        return out;
    }

    /** Shortens a move d along the axis (0 x, 1 y, 2 z) so the box stops at the first box in its way. */
    private static double clip(List<AABB> boxes, AABB bb, int axis, double d) {
        for (AABB b : boxes) {
            if (!(axis == 0 || b.maxX > bb.minX && b.minX < bb.maxX) || !(axis == 1 || b.maxY > bb.minY && b.minY < bb.maxY)
                    || !(axis == 2 || b.maxZ > bb.minZ && b.minZ < bb.maxZ)) continue;
            double bMin = axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ, bMax = axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ;
            double min = axis == 0 ? bb.minX : axis == 1 ? bb.minY : bb.minZ, max = axis == 0 ? bb.maxX : axis == 1 ? bb.maxY : bb.maxZ;
            if (d > 0 && bMin >= max - 1e-7) d = Math.min(d, bMin - max);
            else if (d < 0 && bMax <= min + 1e-7) d = Math.max(d, bMax - min);
        }
        return d;
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);
    public abstract ParticleRenderType getRenderType();

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = bbWidth / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w);
    }

    protected void setSize(float width, float height) {
        if (width == bbWidth && height == bbHeight) return;
        bbWidth = width;
        bbHeight = height;
        double cx = (bb.minX + bb.maxX) / 2, cz = (bb.minZ + bb.maxZ) / 2;
        bb = new AABB(cx - width / 2, bb.minY, cz - width / 2, cx + width / 2, bb.minY + height, cz + width / 2);
    }

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
    protected void setLocationFromBoundingbox() {
        x = (bb.minX + bb.maxX) / 2;
        y = bb.minY;
        z = (bb.minZ + bb.maxZ) / 2;
    }

    protected int getLightColor(float partialTick) { return LevelRenderer.getLightColor(level, BlockPos.containing(x, y, z)); }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    /** Stand-in reads for tests. */
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 velocity() { return new Vec3(xd, yd, zd); }
    public int getAge() { return age; }
    public int getLifetime() { return lifetime; }
}
