// Stand-in for net.minecraft.client.particle.Particle (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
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
        // The game's tick also speeds up xd and zd when speedUpWhenYMotionIsBlocked is set and y
        // is unchanged; this stub has no such flag.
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
        // The game skips collision for very fast moves and stops moving once stopped by a
        // collision; this stub clips every move.
        if (hasPhysics && (dx != 0 || dy != 0 || dz != 0)) {
            Vec3 v = Entity.collideBoundingBox(null, new Vec3(dx, dy, dz), bb, level, List.of());
            dx = v.x;
            dy = v.y;
            dz = v.z;
        }
        if (dx != 0 || dy != 0 || dz != 0) {
            setBoundingBox(getBoundingBox().move(dx, dy, dz));
            setLocationFromBoundingbox();
        }
        onGround = oy != dy && oy < 0;
        if (ox != dx) xd = 0;
        if (oz != dz) zd = 0;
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

    /**
     * The game gives 0 for an unloaded chunk; this stub always asks LevelRenderer.
     */
    protected int getLightColor(float partialTick) { return LevelRenderer.getLightColor(level, BlockPos.containing(x, y, z)); }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    /** Stand-in reads for tests. */
    public Vec3 position() { return new Vec3(x, y, z); }
    public int getLifetime() { return lifetime; }
}
