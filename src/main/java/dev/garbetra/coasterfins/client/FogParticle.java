/*
 * Client-side fog puff particle that falls under a configurable gravity, collides with blocks, and
 * once grounded drifts along the floor at a capped speed while it grows and fades out near the end
 * of its life. The nested Provider builds each particle from FogParticleOptions, which supplies
 * size, gravity, lifetime, a packed RGB color and alpha. Each tick adjusts velocity, then calls
 * the overridden move, which resolves block collisions and sets onGround. That flag then drives
 * friction on the next tick and the vertical lift applied when the quad is rendered.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.garbetra.coasterfins.logic.FogParticleOptions;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class FogParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseAlpha;
    private final float baseSize;

    private FogParticle(
            final ClientLevel level,
            final double x,
            final double y,
            final double z,
            final double xd,
            final double yd,
            final double zd,
            final SpriteSet sprites,
            final FogParticleOptions options
    ) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // Size is floored at 0.05 and lifetime at 4 ticks, so zero or tiny options still give a
        // visible particle and a nonzero divisor in getQuadSize.
        this.baseSize = Math.max(0.05F, options.size());
        this.quadSize = this.baseSize;
        this.gravity = options.gravity();
        this.friction = 0.96F;
        this.hasPhysics = true;
        this.setSize(0.2F, 0.2F);
        this.lifetime = Math.max(4, options.lifetime());
        final int color = options.color();
        // Color is packed as 0xRRGGBB; for example 0x80C0FF gives r=128/255≈0.50, g=192/255≈0.75,
        // b=1.0.
        this.rCol = ((color >> 16) & 0xFF) / 255.0F;
        this.gCol = ((color >> 8) & 0xFF) / 255.0F;
        this.bCol = (color & 0xFF) / 255.0F;
        // Alpha is kept within 0.08 to 1 and stored as the value the end-of-life fade scales down
        // from.
        this.baseAlpha = Mth.clamp(options.alpha(), 0.08F, 1.0F);
        this.alpha = this.baseAlpha;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void move(final double x, final double y, final double z) {
        final double originalX = x;
        final double originalY = y;
        final double originalZ = z;
        double moveX = x;
        double moveY = y;
        double moveZ = z;
        if (this.hasPhysics && (x != 0.0D || y != 0.0D || z != 0.0D)) {
            // Collision is resolved against level blocks with no entity and no extra shapes,
            // yielding the requested movement shortened on any blocked axis.
            final Vec3 move = Entity.collideBoundingBox(null, new Vec3(x, y, z), this.getBoundingBox(), this.level, List.of());
            moveX = move.x;
            moveY = move.y;
            moveZ = move.z;
        }
        if (moveX != 0.0D || moveY != 0.0D || moveZ != 0.0D) {
            this.setBoundingBox(this.getBoundingBox().move(moveX, moveY, moveZ));
            this.setLocationFromBoundingbox();
        }
        // Grounded only when a downward move was cut short; a blocked upward move does not count.
        this.onGround = originalY != moveY && originalY < 0.0D;
        // A blocked horizontal axis loses its velocity so the particle does not keep pushing into
        // the wall.
        if (originalX != moveX) {
            this.xd = 0.0D;
        }
        if (originalZ != moveZ) {
            this.zd = 0.0D;
        }
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Age is compared before it is incremented, so ticks run for ages 0 to lifetime-1 and the
        // particle is removed on the next tick.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // On the ground, vertical speed is zeroed and each horizontal axis gets a random nudge of
        // up to ±0.009, then speed is capped at 0.07 keeping direction; e.g. xd=0.06, zd=0.08
        // gives speed 0.1, scaled by 0.7 to 0.042 and 0.056.
        if (this.onGround) {
            this.yd = 0.0D;
            this.xd += (this.random.nextDouble() - 0.5D) * 0.018D;
            this.zd += (this.random.nextDouble() - 0.5D) * 0.018D;
            final double speed = Math.hypot(this.xd, this.zd);
            if (speed > 0.07D) {
                this.xd *= 0.07D / speed;
                this.zd *= 0.07D / speed;
            }
        } else {
            this.yd -= 0.04D * this.gravity;
        }

        this.move(this.xd, this.yd, this.zd);
        // Airborne but the vertical move produced no change, so vertical speed is cleared and
        // horizontal speed grows by 8%, spreading the puff sideways.
        if (!this.onGround && this.y == this.yo) {
            this.xd *= 1.08D;
            this.zd *= 1.08D;
            this.yd = 0.0D;
        }

        // Friction is 0.94 on the ground and the constructor's 0.96 in the air; vertical speed
        // stays zero while grounded.
        final float horizontalFriction = this.onGround ? 0.94F : this.friction;
        this.xd *= horizontalFriction;
        this.zd *= horizontalFriction;
        this.yd = this.onGround ? 0.0D : this.yd * this.friction;
        this.setSpriteFromAge(this.sprites);
        // The fade covers the last quarter of the lifetime, at least 4 ticks; e.g. lifetime 40
        // gives a 10-tick fade, and at age 35 alpha is half of baseAlpha.
        final int fadeLength = Math.max(4, this.lifetime / 4);
        if (this.age > this.lifetime - fadeLength) {
            this.alpha = this.baseAlpha * Math.max(0.0F, (float) (this.lifetime - this.age) / fadeLength);
        }
    }

    @Override
    protected void renderRotatedQuad(
            final VertexConsumer buffer,
            final Camera camera,
            final Quaternionf rotation,
            final float partialTick
    ) {
        final Vec3 cameraPos = camera.getPosition();
        // Position is interpolated between the previous and current tick and expressed relative to
        // the camera.
        final float x = (float) (Mth.lerp(partialTick, this.xo, this.x) - cameraPos.x());
        float y = (float) (Mth.lerp(partialTick, this.yo, this.y) - cameraPos.y());
        final float z = (float) (Mth.lerp(partialTick, this.zo, this.z) - cameraPos.z());

        // A grounded quad is lifted by 0.45 times its current size, so less of it is hidden below
        // the surface.
        if (this.onGround) {
            final float currentSize = this.getQuadSize(partialTick);
            y += currentSize * 0.45F;
        }

        this.renderRotatedQuad(buffer, rotation, x, y, z, partialTick);
    }

    @Override
    public float getQuadSize(final float partialTick) {
        // Size grows linearly from 0.65× base at birth to 1.35× at age == lifetime; e.g. base 1.0,
        // lifetime 40, age 20 gives 1.0.
        final float progress = (this.age + partialTick) / this.lifetime;
        return this.baseSize * (0.65F + progress * 0.70F);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet lets the fading alpha blend.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Every particle from a provider shares its sprite set, and setSpriteFromAge picks the frame
     * from age.
     */
    public static final class Provider implements ParticleProvider<FogParticleOptions> {
        private final SpriteSet sprites;

        public Provider(final SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
                final FogParticleOptions options,
                final ClientLevel level,
                final double x,
                final double y,
                final double z,
                final double xd,
                final double yd,
                final double zd
        ) {
            return new FogParticle(level, x, y, z, xd, yd, zd, this.sprites, options);
        }
    }
}
