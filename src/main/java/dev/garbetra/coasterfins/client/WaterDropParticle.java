/*
 * Water particle whose three providers differ only in the size, gravity, lifetime, alpha and
 * friction they pass in. Drop and spray use the short constructor, which rolls a 16 to 29 tick
 * lifetime, a base alpha of 0.86 to 0.98 and friction 0.96; flow passes its own shorter lifetime,
 * fainter alpha and lower friction. Each tick the base particle moves, the sprite is picked from
 * age, and over the last eight ticks alpha falls linearly to zero. Drawn size shrinks linearly
 * with age.
 */
package dev.garbetra.coasterfins.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A short-lived water piece: scattered drops, lighter spray and a fine flow, each drifting apart,
 * shrinking and fading out as it ages.
 *
 * <p>{@code setSpriteFromAge} is called every tick so the sprite follows the particle's age.
 */
public final class WaterDropParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseAlpha;

    /**
     * @param size          quad size of the particle
     * @param gravity       per-tick downward pull
     */
    private WaterDropParticle(ClientLevel level, double x, double y, double z,
                              double vx, double vy, double vz,
                              SpriteSet sprites, float size, float gravity) {
        // nextInt(14) yields 0 to 13, so lifetime runs 16 to 29 ticks.
        this(level, x, y, z, vx, vy, vz, sprites, size, gravity,
                16 + level.random.nextInt(14), 0.86F + level.random.nextFloat() * 0.12F, 0.96F);
    }

    private WaterDropParticle(ClientLevel level, double x, double y, double z,
                              double vx, double vy, double vz,
                              SpriteSet sprites, float size, float gravity,
                              int lifetime, float baseAlpha, float friction) {
        super(level, x, y, z);
        this.sprites = sprites;

        this.xd = vx;
        this.yd = vy;
        this.zd = vz;

        this.quadSize = size;
        this.gravity = gravity;
        this.friction = friction;
        // With physics off the particle passes through blocks instead of colliding with them.
        this.hasPhysics = false;

        this.lifetime = lifetime;

        // A few percent of hue spread so a front of drops is not one uniform sheet.
        this.rCol = 0.9F + this.random.nextFloat() * 0.1F;
        this.gCol = 0.94F + this.random.nextFloat() * 0.06F;
        this.bCol = 1.0F;

        this.baseAlpha = baseAlpha;
        this.alpha = this.baseAlpha;

        // Sets the age-0 sprite at once so the particle has a texture before its first tick.
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        setSpriteFromAge(this.sprites);

        final int fadeTicks = 8;
        // With lifetime 20 the fade begins at age 13, where alpha is 7/8 of base, and reaches zero
        // at age 20.
        if (this.age > this.lifetime - fadeTicks) {
            this.alpha = this.baseAlpha * Math.max(0.0F, (this.lifetime - this.age) / (float) fadeTicks);
        }
    }

    @Override
    public float getQuadSize(float partialTicks) {
        // Shrinks as it ages, down to 65% of its size at the end of its life.
        float life = (this.age + partialTicks) / this.lifetime;
        // At half its life the factor is 1 - 0.5 × 0.35 = 0.825.
        return this.quadSize * (1.0F - life * 0.35F);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet lets the alpha fade show when drawn.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Primary drops: larger and heavier than the spray around them. */
    public static final class DropProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public DropProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public net.minecraft.client.particle.Particle createParticle(SimpleParticleType type, ClientLevel level,
                                                                double x, double y, double z,
                                                                double xSpeed, double ySpeed, double zSpeed) {
            // Size 0.30 to 0.56 with gravity 1.05.
            float size = 0.30F + level.random.nextFloat() * 0.26F;
            return new WaterDropParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites, size, 1.05F);
        }
    }

    /** Secondary spray: smaller and lighter than the drops. */
    public static final class SprayProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public SprayProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public net.minecraft.client.particle.Particle createParticle(SimpleParticleType type, ClientLevel level,
                                                                double x, double y, double z,
                                                                double xSpeed, double ySpeed, double zSpeed) {
            // Size 0.13 to 0.27 with gravity 0.72.
            float size = 0.13F + level.random.nextFloat() * 0.14F;
            return new WaterDropParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites, size, 0.72F);
        }
    }

    /**
     * Fine flow: size 0.024 to 0.046, lifetime 8 to 15 ticks, alpha 0.38 to 0.60, gravity 0.04 and
     * friction 0.94.
     */
    public static final class FlowProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public FlowProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public net.minecraft.client.particle.Particle createParticle(SimpleParticleType type, ClientLevel level,
                                                                     double x, double y, double z,
                                                                     double xSpeed, double ySpeed, double zSpeed) {
            float size = 0.024F + level.random.nextFloat() * 0.022F;
            int lifetime = 8 + level.random.nextInt(8);
            float alpha = 0.38F + level.random.nextFloat() * 0.22F;
            return new WaterDropParticle(level, x, y, z, xSpeed, ySpeed, zSpeed,
                    this.sprites, size, 0.04F, lifetime, alpha, 0.94F);
        }
    }
}
