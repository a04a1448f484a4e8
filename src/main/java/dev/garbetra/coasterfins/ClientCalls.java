/*
 * Routes calls from shared code to client-side methods through reflection, so common code can call
 * these entry points on either side. The static initializer resolves each target Method once from
 * ClientCallsImpl, by name and exact parameter types. Every public wrapper passes its arguments
 * straight to invoke, which returns null before any reflection when not on a client. Wrappers that
 * return values turn that null into a null Level or false, and blockEntity builds on clientLevel.
 */
package dev.garbetra.coasterfins;

import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.network.WaterSplashPayload;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Indirects client-only calls so that common code referencing them doesn't link client-only
 * classes on the dedicated server. The implementation class is looked up by name at runtime and
 * only on an actual client; everywhere else every call is a no-op returning {@code null}.
 */
public final class ClientCalls {
    /**
     * Read once during class initialization; the static block and every invoke call branch on this
     * same value, so the resolved methods and the runtime guard cannot disagree.
     */
    private static final boolean CLIENT = FMLEnvironment.dist == Dist.CLIENT;

    // All resolved together on a client, all null elsewhere.
    private static Method OPEN_PAINTER;
    private static Method OPEN_RESTRAINT;
    private static Method OPEN_BUOYANCY;
    private static Method OPEN_CART_SUPPORT;
    private static Method OPEN_FOG_MACHINE;
    private static Method OPEN_DRINK_DISPENSER;
    private static Method OPEN_LAUNCH_CREATOR;
    private static Method OPEN_LAUNCH_CREATOR_AT;
    private static Method MARK_MESH;
    private static Method SPAWN_SPLASH;
    private static Method CLIENT_LEVEL;
    private static Method TRACK_LIMITS;
    private static Method HAS_ALT;

    static {
        if (CLIENT) {
            try {
                // Class.forName loads and initializes the implementation only here, on a client,
                // so the server never links the client classes it refers to.
                Class<?> impl = Class.forName("dev.garbetra.coasterfins.client.ClientCallsImpl");
                // Each lookup must match the implementation's public method name and parameter
                // types exactly, with primitives as int.class, boolean.class or double.class; the
                // matching wrapper below passes its arguments in this same order.
                OPEN_PAINTER = impl.getMethod("openPainter", InteractionHand.class, int.class, int.class, int.class);
                OPEN_RESTRAINT = impl.getMethod("openRestraint", InteractionHand.class, RestraintBarType.class);
                OPEN_BUOYANCY = impl.getMethod("openBuoyancy", UUID.class, boolean.class, int.class);
                OPEN_CART_SUPPORT = impl.getMethod("openCartSupportRivet", UUID.class, boolean.class, double.class, double.class, double.class, int.class, int.class);
                OPEN_FOG_MACHINE = impl.getMethod("openFogMachine", BlockPos.class);
                OPEN_DRINK_DISPENSER = impl.getMethod("openDrinkDispenser", BlockPos.class, InteractionHand.class);
                OPEN_LAUNCH_CREATOR = impl.getMethod("openLaunchCreator", BlockPos.class, String.class, int.class,
                    String.class, boolean.class, boolean.class, boolean.class, boolean.class);
                OPEN_LAUNCH_CREATOR_AT = impl.getMethod("openLaunchCreatorAt", BlockPos.class);
                MARK_MESH = impl.getMethod("markMeshDirty", Level.class, BlockPos.class, BlockState.class);
                SPAWN_SPLASH = impl.getMethod("spawnSplash", WaterSplashPayload.class);
                CLIENT_LEVEL = impl.getMethod("clientLevel");
                TRACK_LIMITS = impl.getMethod("localTrackLimitsDisabled");
                HAS_ALT = impl.getMethod("hasAltDown");
            } catch (ReflectiveOperationException e) {
                // One missing or renamed method fails the whole class initialization, after which
                // any use of ClientCalls throws NoClassDefFoundError instead of quietly skipping
                // calls.
                throw new ExceptionInInitializerError(e);
            }
        } else {
            OPEN_PAINTER = null; OPEN_RESTRAINT = null; OPEN_BUOYANCY = null; OPEN_CART_SUPPORT = null;
            OPEN_FOG_MACHINE = null; OPEN_DRINK_DISPENSER = null; OPEN_LAUNCH_CREATOR = null; OPEN_LAUNCH_CREATOR_AT = null; MARK_MESH = null;
            SPAWN_SPLASH = null; CLIENT_LEVEL = null; TRACK_LIMITS = null; HAS_ALT = null;
        }
    }
    private ClientCalls() {
    }

    /**
     * Primitive arguments are boxed into the varargs array and unboxed by reflection; if their
     * order or types drift from the getMethod signature, Method.invoke throws
     * IllegalArgumentException, which invoke does not catch.
     */
    public static void openPainter(InteractionHand h, int c0, int c1, int c2) { invoke(OPEN_PAINTER, h, c0, c1, c2); }
    public static void openRestraint(InteractionHand h, RestraintBarType t) { invoke(OPEN_RESTRAINT, h, t); }
    public static void openBuoyancy(UUID id, boolean on, int strength) { invoke(OPEN_BUOYANCY, id, on, strength); }
    public static void openCartSupportRivet(UUID cartId, boolean placed, double ox, double oy,
        double oz, int face, int rotation) {
        invoke(OPEN_CART_SUPPORT, cartId, placed, ox, oy, oz, face, rotation);
    }
    public static void openFogMachine(BlockPos pos) { invoke(OPEN_FOG_MACHINE, pos); }
    public static void openDrinkDispenser(BlockPos pos, InteractionHand usedHand) { invoke(OPEN_DRINK_DISPENSER, pos, usedHand); }
    public static void openLaunchCreator(BlockPos pos, String kindName, int strength, String modeName, boolean soundEffect, boolean dustEffect, boolean visibleAnimation, boolean visibleDelay) {
        invoke(OPEN_LAUNCH_CREATOR, pos, kindName, strength, modeName, soundEffect, dustEffect, visibleAnimation, visibleDelay);
    }
    public static void openLaunchCreatorAt(BlockPos pos) { invoke(OPEN_LAUNCH_CREATOR_AT, pos); }
    public static void markMeshDirty(Level level, BlockPos pos, BlockState state) { invoke(MARK_MESH, level, pos, state); }
    public static void spawnSplash(WaterSplashPayload payload) { invoke(SPAWN_SPLASH, payload); }
    /** The client level, or {@code null} off the client. */
    public static Level clientLevel() { Object l = invoke(CLIENT_LEVEL); return l instanceof Level lv ? lv : null; }
    /** Whether track limits are disabled locally. */
    public static boolean localTrackLimitsDisabled() { return Boolean.TRUE.equals(invoke(TRACK_LIMITS)); }
    /** Whether this client is holding {@code alt}. */
    public static boolean hasAltDown() { return Boolean.TRUE.equals(invoke(HAS_ALT)); }
    /** The block entity at {@code pos} in the client level, or {@code null}. */
    public static BlockEntity blockEntity(BlockPos pos) {
        // Off the client, clientLevel yields null, so this returns null without touching any
        // level.
        Level level = clientLevel();
        return level == null ? null : level.getBlockEntity(pos);
    }

    private static Object invoke(Method m, Object... args) {
        // On a client every Method is non-null once initialization succeeds, so this guard mainly
        // cuts server-side calls short before any reflection.
        if (!CLIENT || m == null) {
            return null;
        }
        try {
            // The receiver is null because the implementation methods are called as statics.
            return m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            // Any exception thrown inside the implementation arrives as an
            // InvocationTargetException, itself a ReflectiveOperationException, so it resurfaces
            // here wrapped twice, with the original exception as the cause of the cause.
            throw new RuntimeException(e);
        }
    }
}
