/*
 * Static client-side entry points, each forwarding to a client helper or building a screen through
 * Minecraft.getInstance(). Through them the caller opens painter, restraint, buoyancy, fog
 * machine, drink, launch and rivet screens, marks cart nose meshes dirty, spawns water splashes,
 * and reads the client level, the local track-limit bypass and the Alt key state. The class holds
 * no state of its own, so each call stands alone and the result depends only on the arguments and
 * the current client.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.block.FogMachineBlockEntity;
import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.logic.TrackLimitBypass;
import dev.garbetra.coasterfins.network.WaterSplashPayload;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Client-side work, only reached when running on the client. */
public final class ClientCallsImpl {

    private ClientCallsImpl() {}

    public static void openPainter(InteractionHand hand, int primary, int secondary, int tertiary) {
        CartPainterClient.openScreen(hand, primary, secondary, tertiary);
    }

    public static void openRestraint(InteractionHand hand, RestraintBarType type) {
        RestraintSelectorClient.openScreen(hand, type);
    }

    public static void openBuoyancy(UUID id, boolean on, int strength) {
        Minecraft.getInstance().setScreen(new CurrentBuoyancyScreen(id, on, strength));
    }

    public static void openFogMachine(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // The screen opens only when a client level exists and the block entity at pos is a fog
        // machine; otherwise the call does nothing and reports nothing.
        if (mc.level != null && mc.level.getBlockEntity(pos) instanceof FogMachineBlockEntity machine) {
            mc.setScreen(new FogMachineScreen(pos, machine));
        }
    }

    public static void openDrinkDispenser(BlockPos pos, InteractionHand hand) {
        DrinkFillSession.start(pos, hand);
    }

    public static void openLaunchCreator(BlockPos pos, String kindKey, int strength, String modeKey,
            boolean sound, boolean particles, boolean animation, boolean delay) {
        LaunchCreatorClient.open(pos, kindKey, strength, modeKey, sound, particles, animation, delay);
    }

    public static void openLaunchCreatorAt(BlockPos pos) {
        LaunchCreatorClient.open(pos);
    }

    public static void openCartSupportRivet(java.util.UUID cartId, boolean placed,
            double ox, double oy, double oz, int face, int rotation) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof dev.garbetra.coasterfins.client.CartSupportRivetScreen open
                && open.cartId.equals(cartId)) {
            // Screen already open on this cart — update its values in place.
            open.apply(placed, ox, oy, oz, face, rotation);
            return;
        }
        // Reached when no screen is open, when another screen is open, or when the rivet screen
        // shows a different cart; setScreen replaces whatever is currently shown.
        mc.setScreen(new dev.garbetra.coasterfins.client.CartSupportRivetScreen(
                cartId, placed, ox, oy, oz, face, rotation));
    }

    public static void markMeshDirty(Level level, BlockPos origin, BlockState state) {
        CartNoseClient.markMeshDirty(level, origin, state);
    }

    public static void spawnSplash(WaterSplashPayload payload) {
        WaterSplashClient.spawn(payload);
    }

    public static Level clientLevel() {
        // Minecraft.level is null while no world is loaded, so callers must handle a null result.
        return Minecraft.getInstance().level;
    }

    public static boolean localTrackLimitsDisabled() {
        // The bypass is checked for the local client player, which is null before a world is
        // joined.
        return TrackLimitBypass.enabledFor(Minecraft.getInstance().player);
    }

    public static boolean hasAltDown() {
        return net.minecraft.client.gui.screens.Screen.hasAltDown();
    }
}
