/*
 * Opens the launch creator screen on the client and listens for the gesture that triggers it. The
 * position overload reads a LaunchKindSwitch snapshot and passes its values on, while the key
 * overload turns string keys into enums first. Both reach the value overload, which sets the
 * screen. A main-hand right-click on a detected block with both hands empty cancels the block's
 * use and opens the creator.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.LaunchKind;
import dev.garbetra.coasterfins.logic.LaunchKindSwitch;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class LaunchCreatorClient {
    private LaunchCreatorClient() {}

    /** Open the creator with the values read at the given position. */
    public static void open(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // Does nothing when there is no client level or the position yields no snapshot.
        if (mc.level == null) {
            return;
        }
        LaunchKindSwitch.Snapshot snap = LaunchKindSwitch.read(mc.level, pos);
        if (snap == null) {
            return;
        }
        open(pos, snap.kind(), snap.strength(), snap.mode(), snap.sound(), snap.particles(),
                snap.animation(), snap.delay());
    }

    /** Open the creator with known values. */
    public static void open(BlockPos pos, LaunchKind kind, int strength, FinMode mode, boolean sound,
            boolean particles, boolean animation, boolean delay) {
        Minecraft.getInstance().setScreen(new LaunchCreatorScreen(
                pos, kind, strength, mode, sound, particles, animation, delay));
    }

    /** Open the creator from kind and mode keys. */
    public static void open(BlockPos pos, String kindKey, int strength, String modeKey,
            boolean sound, boolean particles, boolean animation, boolean delay) {
        open(pos, LaunchKind.byKey(kindKey), strength, FinMode.byKey(modeKey),
                sound, particles, animation, delay);
    }

    /**
     * Right-click a detected launch block with both hands empty to open the creator.
     */
    @SubscribeEvent
    static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand; accepting only the main hand opens the screen once
        // per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        Level level = event.getLevel();
        // The client player must exist, and only client-side events are handled.
        if (player == null || !level.isClientSide) {
            return;
        }
        // Both hands must be empty, so clicks with an item keep their normal use.
        if (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()) {
            return;
        }
        // Blocks that LaunchKindSwitch does not detect are left to their normal handling.
        if (LaunchKindSwitch.detect(level, event.getPos()) == null) {
            return;
        }
        // Cancel the block's own use handling; this gesture opens the UI.
        event.setCanceled(true);
        open(event.getPos());
    }
}
