/*
 * Defines the server config as a ModConfigSpec with three sections: mass placement, force spans
 * and track snapping. The static block builds the single instance and its spec together, so each
 * public field is a handle whose current value is read through the spec. Other code uses INSTANCE
 * for values and SPEC for registration.
 */
package dev.garbetra.coasterfins.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class CoasterFinsConfig {

    public static final ModConfigSpec SPEC;
    public static final CoasterFinsConfig INSTANCE;

    /* ---- massPlacement ---- */
    public final ModConfigSpec.BooleanValue massPlacementEnabled;
    public final ModConfigSpec.IntValue maxChainLength;
    public final ModConfigSpec.IntValue massPlacementCooldownTicks;

    /* ---- forceSpan ---- */
    public final ModConfigSpec.DoubleValue forceSpanAccel;
    public final ModConfigSpec.DoubleValue forceSpanMaxSpeed;

    /* ---- trackSnap ---- */
    public final ModConfigSpec.DoubleValue keepEngagedRadius;

    static {
        // configure runs the constructor with a fresh builder and then builds the spec, so the
        // instance and the spec both exist before either static field is assigned, and each is set
        // once when the class loads.
        Pair<CoasterFinsConfig, ModConfigSpec> pair =
            new ModConfigSpec.Builder().configure(CoasterFinsConfig::new);
        INSTANCE = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * Each push opens a named section and the matching pop closes it; a missing pop would nest
     * every later key inside the previous section.
     */
    private CoasterFinsConfig(ModConfigSpec.Builder builder) {
        builder.comment("Create: Coaster Fins — server settings (shared by everyone on a server).")
               .push("massPlacement");

        massPlacementEnabled = builder
            .comment("Enable fitting a whole coupling chain by right-clicking a cart with a fin.")
            .define("enabled", true);

        // Default 256, allowed range 1 to 4096, so a chain walk always has a limit of at least one
        // cart.
        maxChainLength = builder
            .comment("Maximum number of carts traversed in a single mass placement (cycle-safe hard cap).")
            .defineInRange("maxChainLength", 256, 1, 4096);

        // Stored under the key "cooldownTicks", not the field name; 0 means no cooldown, 200 is
        // the largest allowed value.
        massPlacementCooldownTicks = builder
            .comment("Per-player cooldown in ticks between mass placements.")
            .defineInRange("cooldownTicks", 5, 0, 200);

        builder.pop();

        builder.comment("Force spans — a fin drives carts along a selected stretch of track.")
               .push("forceSpan");

        // Default 60.0, range 0 to 500; 0 switches force spans off.
        forceSpanAccel = builder
            .comment("Acceleration (blocks/s^2) applied to carts in a fin's force-span at strength 100 (0 disables force spans).")
            .defineInRange("accel", 60.0, 0.0, 500.0);

        // Default 0.0 means no cap, so any positive value is the speed at which the force span
        // stops adding energy.
        forceSpanMaxSpeed = builder
            .comment("Optional cart speed cap (blocks/s) above which a force-span stops adding energy. 0 = no limit (boosts accelerate forever).")
            .defineInRange("maxSpeed", 0.0, 0.0, 10000.0);

        builder.pop();

        builder.comment("Workarounds for base Create Simulated Coasters behaviour.")
               .push("trackSnap");

        // The lower bound of 2.5 equals the radius CS uses itself, so the setting can widen the
        // allowed distance but never make it smaller than CS's own value.
        keepEngagedRadius = builder
            .comment("How far (blocks) an engaged cart may sit from its rail before CS drops it. CS uses 2.5;",
                     "raise this so swivel-bearing / rivet carts whose bearing swings out are not disengaged",
                     "mid-air and dropped. 2.5 = vanilla CS behaviour.")
            .defineInRange("keepEngagedRadius", 6.0, 2.5, 64.0);

        builder.pop();
    }
}
