// Stand-in for net.minecraft.core.particles.ParticleTypes (Minecraft): plain, written from the mod's calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

/** The vanilla particle types the mod names, registered in BuiltInRegistries.PARTICLE_TYPE. */
public final class ParticleTypes {
    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType BUBBLE_COLUMN_UP = simple("bubble_column_up");
    public static final SimpleParticleType BUBBLE_POP = simple("bubble_pop");
    public static final SimpleParticleType CHERRY_LEAVES = simple("cherry_leaves");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType DRAGON_BREATH = simple("dragon_breath");
    public static final SimpleParticleType DRIPPING_LAVA = simple("dripping_lava");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType FALLING_WATER = simple("falling_water");
    public static final SimpleParticleType FIREWORK = simple("firework");
    public static final SimpleParticleType FISHING = simple("fishing");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType GUST = simple("gust");
    public static final SimpleParticleType HEART = simple("heart");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType NOTE = simple("note");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType SMALL_GUST = simple("small_gust");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake");
    public static final SimpleParticleType SOUL = simple("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final SimpleParticleType TOTEM_OF_UNDYING = simple("totem_of_undying");
    public static final SimpleParticleType WHITE_ASH = simple("white_ash");
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<DustParticleOptions>(false) {
        // This codec writes r, g, b and scale as four separate float fields, whereas Minecraft's
        // dust codec stores the colour under one color field, so data written here does not match
        // the game's format.
        private final MapCodec<DustParticleOptions> codec = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.FLOAT.fieldOf("r").forGetter(o -> o.getColor().x), Codec.FLOAT.fieldOf("g").forGetter(o -> o.getColor().y),
                Codec.FLOAT.fieldOf("b").forGetter(o -> o.getColor().z), Codec.FLOAT.fieldOf("scale").forGetter(DustParticleOptions::getScale)
        ).apply(i, (r, g, b, s) -> new DustParticleOptions(new Vector3f(r, g, b), s)));
        private final StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> stream = StreamCodec.composite(
                ByteBufCodecs.FLOAT, o -> o.getColor().x, ByteBufCodecs.FLOAT, o -> o.getColor().y,
                ByteBufCodecs.FLOAT, o -> o.getColor().z, ByteBufCodecs.FLOAT, DustParticleOptions::getScale,
                (r, g, b, s) -> new DustParticleOptions(new Vector3f(r, g, b), s));
        @Override public MapCodec<DustParticleOptions> codec() { return codec; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> streamCodec() { return stream; }
    });

    private static SimpleParticleType simple(String name) { return register(name, new SimpleParticleType(false)); }
    private static <T extends ParticleType<?>> T register(String name, T type) {
        BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }
}
