/*
 * Drives a configurable particle emitter on both logical sides. On the server, each tick refreshes
 * the block's powered state and, while emitting, plays the effect's sound every 20 game ticks. On
 * the client, it spawns a burst every interval ticks, and that is the only place particles are
 * made. apply clamps new settings to the static ranges, saves and syncs them, and turns the block
 * to the chosen facing; write and read carry the same settings through NBT with matching defaults.
 * emitBurst spreads particles in a cone around the facing, and spawnOne maps each FogEffect to
 * vanilla particles or the custom fog particle.
 */
package dev.garbetra.coasterfins.block;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.garbetra.coasterfins.logic.FogEffect;
import dev.garbetra.coasterfins.logic.FogParticleOptions;
import dev.garbetra.coasterfins.registry.CFBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class FogMachineBlockEntity extends SmartBlockEntity {

    /**
     * Inclusive bounds enforced by both apply and read; RATE bounds the burst interval in ticks,
     * so a stored interval is never below 1.
     */
    public static final int AMOUNT_MIN = 1, AMOUNT_MAX = 20;
    public static final int LIFE_MIN = 10, LIFE_MAX = 200;
    public static final int SPREAD_MIN = 0, SPREAD_MAX = 90;
    public static final int SPEED_MIN = 1, SPEED_MAX = 100;
    public static final int SIZE_MIN = 1, SIZE_MAX = 100;
    public static final int RATE_MIN = 1, RATE_MAX = 40;
    public static final int RISE_MIN = 0, RISE_MAX = 100;

    /**
     * Initial values match the fallbacks read uses for absent keys, so a new machine and a tag
     * missing a key end up with the same setting.
     */
    private FogEffect effect = FogEffect.FOG;
    private int amount = 8;
    private int lifetime = 60;
    private int spread = 25;
    private int speed = 20;
    private int size = 40;
    private int interval = 3;
    private int rise = 50;
    private int color = FogEffect.FOG.defaultColor();
    /**
     * Flips the meaning of redstone in isEmitting.
     */
    private boolean invert;
    private boolean sound = true;

    public FogMachineBlockEntity(BlockPos pos, BlockState state) {
        this(CFBlockEntities.FOG_MACHINE.get(), pos, state);
    }

    public FogMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        // level is null until the block entity is added to a world, and emitBurst dereferences it.
        if (level == null) return;
        if (!level.isClientSide) {
            // Runs every server tick so the POWERED property that isEmitting reads on both sides
            // stays current.
            FogMachineBlock.updatePowered(getBlockState(), level, worldPosition);
            // A game time divisible by 20 gives one sound per 20 ticks while emitting, at volume
            // 0.22 and a pitch from 0.85 to 1.15; passing null as the player sends it to every
            // nearby listener.
            if (sound && isEmitting() && level.getGameTime() % 20 == 0) {
                level.playSound(null, worldPosition, effect.sound(), SoundSource.BLOCKS,
                        0.22f, 0.85f + level.random.nextFloat() * 0.3f);
            }
            // The server stops here, so particles come only from the client branch below.
            return;
        }

        if (!isEmitting()) return;
        // Bursts fire when game time is a multiple of interval; for example, interval 3 fires on
        // ticks 0, 3, 6 and so on, about 6.7 bursts per 20 ticks.
        if (interval > 0 && level.getGameTime() % interval == 0) emitBurst();
    }

    public boolean isEmitting() {
        // XOR: with invert off it emits while powered, and with invert on it emits while
        // unpowered.
        return invert ^ getBlockState().getValue(FogMachineBlock.POWERED);
    }

    public FogEffect getEffect() { return effect; }
    public int getAmount() { return amount; }
    public int getLifetime() { return lifetime; }
    public int getSpread() { return spread; }
    public int getSpeed() { return speed; }
    public int getSize() { return size; }
    public int getInterval() { return interval; }
    public int getRise() { return rise; }
    public int getColor() { return color; }
    public boolean isInvert() { return invert; }
    public boolean isSound() { return sound; }

    /**
     * facing is not kept in a field; it lives in the block state and is written only on the server
     * and only when it differs, with flag 3 so neighbours update and clients receive the change.
     * setChanged and sendData run first so the new settings are saved and synced.
     */
    public void apply(FogEffect effect, Direction facing, int amount, int lifetime, int spread,
            int speed, int size, int interval, int rise, int color, boolean invert, boolean sound) {
        this.effect = effect;
        this.amount = Mth.clamp(amount, AMOUNT_MIN, AMOUNT_MAX);
        this.lifetime = Mth.clamp(lifetime, LIFE_MIN, LIFE_MAX);
        this.spread = Mth.clamp(spread, SPREAD_MIN, SPREAD_MAX);
        this.speed = Mth.clamp(speed, SPEED_MIN, SPEED_MAX);
        this.size = Mth.clamp(size, SIZE_MIN, SIZE_MAX);
        this.interval = Mth.clamp(interval, RATE_MIN, RATE_MAX);
        this.rise = Mth.clamp(rise, RISE_MIN, RISE_MAX);
        // Keeps only the 24 RGB bits; for example, 0xFF112233 becomes 0x112233.
        this.color = color & 0xFFFFFF;
        this.invert = invert;
        this.sound = sound;
        setChanged();
        sendData();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            if (state.getValue(FogMachineBlock.FACING) != facing) {
                level.setBlock(worldPosition, state.setValue(FogMachineBlock.FACING, facing), 3);
            }
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putString("Effect", effect.key());
        tag.putInt("Amount", amount);
        tag.putInt("Life", lifetime);
        tag.putInt("Spread", spread);
        tag.putInt("Speed", speed);
        tag.putInt("Size", size);
        tag.putInt("Interval", interval);
        tag.putInt("Rise", rise);
        tag.putInt("Color", color);
        tag.putBoolean("Invert", invert);
        tag.putBoolean("Sound", sound);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A tag with no Effect key keeps the current effect rather than resetting it.
        if (tag.contains("Effect")) effect = FogEffect.byKey(tag.getString("Effect"));
        amount = tag.contains("Amount") ? Mth.clamp(tag.getInt("Amount"), AMOUNT_MIN, AMOUNT_MAX) : 8;
        lifetime = tag.contains("Life") ? Mth.clamp(tag.getInt("Life"), LIFE_MIN, LIFE_MAX) : 60;
        spread = tag.contains("Spread") ? Mth.clamp(tag.getInt("Spread"), SPREAD_MIN, SPREAD_MAX) : 25;
        speed = tag.contains("Speed") ? Mth.clamp(tag.getInt("Speed"), SPEED_MIN, SPEED_MAX) : 20;
        size = tag.contains("Size") ? Mth.clamp(tag.getInt("Size"), SIZE_MIN, SIZE_MAX) : 40;
        interval = tag.contains("Interval") ? Mth.clamp(tag.getInt("Interval"), RATE_MIN, RATE_MAX) : 3;
        rise = tag.contains("Rise") ? Mth.clamp(tag.getInt("Rise"), RISE_MIN, RISE_MAX) : 50;
        // Runs after the effect is loaded, so a tag without Color takes the loaded effect's
        // default colour.
        color = tag.contains("Color") ? tag.getInt("Color") & 0xFFFFFF : effect.defaultColor();
        // getBoolean yields false for a missing key, matching the field default.
        invert = tag.getBoolean("Invert");
        // A missing key means true, matching the field default, while an explicit false turns
        // sound off.
        sound = !tag.contains("Sound") || tag.getBoolean("Sound");
    }

    // Emission

    private void emitBurst() {
        Direction facing = getBlockState().getValue(FogMachineBlock.FACING);
        Vec3 dir = Vec3.atLowerCornerOf(facing.getNormal());
        // Starts 0.58 blocks from the centre along the facing, just past the face at 0.5, so
        // particles appear outside the block.
        Vec3 origin = Vec3.atCenterOf(worldPosition).add(dir.scale(0.58));
        RandomSource random = level.random;

        // Picks a helper axis that is not parallel to dir: X for up or down facings, Y otherwise.
        // The cross products then give right and up perpendicular to dir and to each other, a
        // basis for the cone.
        Vec3 right = Math.abs(dir.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        right = dir.cross(right).normalize();
        Vec3 up = right.cross(dir).normalize();

        // Maps speed 1..100 to 0.0255..0.57 blocks per tick; the default 20 gives 0.02 + 0.2 *
        // 0.55 = 0.13.
        double speedMag = 0.02 + (speed / (double) SPEED_MAX) * 0.55;
        // Spread in degrees becomes the standard deviation of the Gaussian yaw and pitch below, so
        // spread 0 sends every particle straight along the facing.
        double cone = Math.toRadians(spread);
        // Default size 40 gives 0.10 + 0.4 * 1.7 = 0.78; size 100 gives 1.8.
        float particleSize = 0.10f + (size / (float) SIZE_MAX) * 1.7f;
        // rise 50 gives 0, rise 0 gives 0.2 and rise 100 gives -0.2; spawnOne shifts this further
        // for some effects.
        float gravity = (50 - rise) * 0.004f;
        // Effects that are not colorable ignore the stored colour and use their own default.
        int tint = effect.colorable() ? color : effect.defaultColor();

        for (int i = 0; i < amount; i++) {
            double yaw = random.nextGaussian() * cone;
            double pitch = random.nextGaussian() * cone;
            // tan turns each angle into a sideways offset of the unit forward vector; after
            // normalizing, the length is speedMag times a random factor in 0.65..1.15.
            Vec3 vel = dir.add(right.scale(Math.tan(yaw))).add(up.scale(Math.tan(pitch))).normalize()
                    .scale(speedMag * (0.65 + random.nextDouble() * 0.50));
            // Each coordinate jitters by up to 0.09 blocks either way from the origin.
            double ox = origin.x + (random.nextDouble() - 0.5) * 0.18;
            double oy = origin.y + (random.nextDouble() - 0.5) * 0.18;
            double oz = origin.z + (random.nextDouble() - 0.5) * 0.18;
            spawnOne(ox, oy, oz, vel, tint, particleSize, gravity, random);
        }
    }

    private void spawnOne(double x, double y, double z, Vec3 vel, int tint, float particleSize, float gravity, RandomSource random) {
        switch (effect) {
            case FOG, SMOKE, CAMPFIRE -> {
                // Smoke is more opaque (0.72 versus 0.48); campfire gets a larger gravity offset
                // and 1.35 times the size.
                float alpha = effect == FogEffect.SMOKE ? 0.72f : 0.48f;
                float g = effect == FogEffect.CAMPFIRE ? gravity - 0.03f : gravity - 0.018f;
                float s = effect == FogEffect.CAMPFIRE ? particleSize * 1.35f : particleSize;
                addCustom(x, y, z, vel, tint, lifetime, s, g, alpha);
            }
            case CONFETTI -> {
                // Each confetti piece spawns a custom speck and a dust particle of the same
                // colour, the speck with an extra 0.05 of upward velocity.
                int speck = rainbowIfWhite(tint, random);
                addCustom(x, y, z, vel.add(0, 0.05, 0), speck, lifetime, particleSize * 0.45f, gravity + 0.08f, 0.95f);
                level.addParticle(new DustParticleOptions(rgb(speck), 0.8f), x, y, z, vel.x, vel.y, vel.z);
            }
            case FIRE -> {
                level.addParticle(ParticleTypes.FLAME, x, y, z, vel.x, vel.y, vel.z);
                if (random.nextInt(4) == 0) level.addParticle(ParticleTypes.LAVA, x, y, z, 0, 0, 0);
                // Fire adds a dark grey custom smoke particle moving at 40% of the flame's
                // velocity, alongside a 1 in 4 chance of a lava pop.
                addCustom(x, y, z, vel.scale(0.4), 0x3A3A3A, lifetime, particleSize * 0.7f, gravity - 0.02f, 0.4f);
            }
            case SOUL_FIRE -> {
                level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, vel.x, vel.y, vel.z);
                if (random.nextInt(5) == 0) level.addParticle(ParticleTypes.SOUL, x, y, z, vel.x * 0.2, 0.02, vel.z * 0.2);
            }
            case SPARKS -> level.addParticle(ParticleTypes.LAVA, x, y, z, vel.x, vel.y, vel.z);
            case WATER -> {
                level.addParticle(ParticleTypes.SPLASH, x, y, z, vel.x, vel.y, vel.z);
                level.addParticle(ParticleTypes.FALLING_WATER, x, y, z, vel.x * 0.3, vel.y, vel.z * 0.3);
            }
            case SNOW -> level.addParticle(ParticleTypes.SNOWFLAKE, x, y, z, vel.x, vel.y, vel.z);
            case CHERRY -> level.addParticle(ParticleTypes.CHERRY_LEAVES, x, y, z, vel.x, vel.y, vel.z);
            case PORTAL -> level.addParticle(ParticleTypes.PORTAL, x, y, z, vel.x, vel.y, vel.z);
            case ENCHANT -> level.addParticle(ParticleTypes.ENCHANT, x, y, z, vel.x, vel.y, vel.z);
            // The note particle reads its colour from the first velocity argument, so the tint's
            // hue in 0..1 goes there instead of a velocity.
            case NOTES -> level.addParticle(ParticleTypes.NOTE, x, y, z, hue(tint), 0, 0);
            case HEARTS -> level.addParticle(ParticleTypes.HEART, x, y, z, vel.x * 0.2, 0.05, vel.z * 0.2);
            case END_ROD -> level.addParticle(ParticleTypes.END_ROD, x, y, z, vel.x, vel.y, vel.z);
            case EXPLOSION -> {
                level.addParticle(ParticleTypes.EXPLOSION, x, y, z, 0, 0, 0);
                level.addParticle(ParticleTypes.POOF, x, y, z, vel.x, vel.y, vel.z);
            }
            case DRAGON -> level.addParticle(ParticleTypes.DRAGON_BREATH, x, y, z, vel.x, vel.y, vel.z);
            case ASH -> {
                level.addParticle(ParticleTypes.ASH, x, y, z, vel.x, vel.y, vel.z);
                level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, vel.x * 0.5, vel.y, vel.z * 0.5);
            }
            case BUBBLES -> {
                level.addParticle(ParticleTypes.BUBBLE_POP, x, y, z, vel.x, vel.y, vel.z);
                level.addParticle(ParticleTypes.BUBBLE_COLUMN_UP, x, y, z, vel.x, vel.y, vel.z);
            }
            case ELECTRIC -> level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z, vel.x, vel.y, vel.z);
            case GUST -> {
                level.addParticle(ParticleTypes.SMALL_GUST, x, y, z, vel.x, vel.y, vel.z);
                if (random.nextInt(6) == 0) level.addParticle(ParticleTypes.GUST, x, y, z, vel.x, vel.y, vel.z);
            }
            case SCULK -> level.addParticle(ParticleTypes.SCULK_SOUL, x, y, z, vel.x, vel.y, vel.z);
            case DRIP_LAVA -> level.addParticle(ParticleTypes.DRIPPING_LAVA, x, y, z, 0, 0, 0);
            case TOTEM -> level.addParticle(ParticleTypes.TOTEM_OF_UNDYING, x, y, z, vel.x, vel.y, vel.z);
            case FIREWORK -> level.addParticle(ParticleTypes.FIREWORK, x, y, z, vel.x, vel.y, vel.z);
            default -> {}
        }
    }

    private void addCustom(double x, double y, double z, Vec3 vel, int tint, int life, float particleSize,
            float gravity, float alpha) {
        level.addParticle(new FogParticleOptions(tint, life, particleSize, gravity, alpha), x, y, z, vel.x, vel.y, vel.z);
    }

    /**
     * Pure white becomes a random saturated hue; any other colour has each channel shifted by
     * -40..40 and clamped, so red 128 lands in 88..168.
     */
    private static int rainbowIfWhite(int tint, RandomSource random) {
        if ((tint & 0xFFFFFF) == 0xFFFFFF) return hsb(random.nextFloat(), 0.85f, 1.0f);
        int jitter = 40;
        int r = Mth.clamp((tint >> 16 & 0xFF) + random.nextInt(jitter * 2 + 1) - jitter, 0, 255);
        int g = Mth.clamp((tint >> 8 & 0xFF) + random.nextInt(jitter * 2 + 1) - jitter, 0, 255);
        int b = Mth.clamp((tint & 0xFF) + random.nextInt(jitter * 2 + 1) - jitter, 0, 255);
        return r << 16 | g << 8 | b;
    }

    /**
     * Splits packed RGB into 0..1 floats for DustParticleOptions.
     */
    private static Vector3f rgb(int color) {
        return new Vector3f((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f);
    }

    /**
     * HSB to RGB by hue sector: i picks one of six sectors and f is the position inside it. For
     * example, hue 0.5, sat 0.85 and bri 1 give i = 3, f = 0, p = 0.15 and q = 1, so r = 0.15, g =
     * 1 and b = 1, packed as 38, 255, 255.
     */
    private static int hsb(float hue, float sat, float bri) {
        int i = (int) (hue * 6);
        float f = hue * 6 - i;
        float p = bri * (1 - sat);
        float q = bri * (1 - f * sat);
        float t = bri * (1 - (1 - f) * sat);
        float r;
        float g;
        float b;
        // i % 6 folds hue 1.0 (i = 6) back onto sector 0.
        switch (i % 6) {
            case 0 -> { r = bri; g = t; b = p; }
            case 1 -> { r = q; g = bri; b = p; }
            case 2 -> { r = p; g = bri; b = t; }
            case 3 -> { r = p; g = q; b = bri; }
            case 4 -> { r = t; g = p; b = bri; }
            default -> { r = bri; g = p; b = q; }
        }
        return Mth.clamp((int) (r * 255), 0, 255) << 16 | Mth.clamp((int) (g * 255), 0, 255) << 8 | Mth.clamp((int) (b * 255), 0, 255);
    }

    /**
     * Returns the hue of a packed RGB colour in 0..1, and grey, where max equals min, gives 0. For
     * example, 0x00FF00 has max green, so h = (2 + 0) / 6 = 0.333.
     */
    private static double hue(int rgb) {
        float r = (rgb >> 16 & 0xFF) / 255f;
        float g = (rgb >> 8 & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float h;
        if (max == min) {
            h = 0f;
        } else if (max == r) {
            h = (g - b) / (max - min) / 6f;
        } else if (max == g) {
            h = (2f + (b - r) / (max - min)) / 6f;
        } else {
            h = (4f + (r - g) / (max - min)) / 6f;
        }
        // Red-dominant colours with more blue than green come out negative and wrap; 0xFF00FF
        // gives -1/6, which becomes 5/6.
        if (h < 0) h += 1f;
        return h;
    }
}
