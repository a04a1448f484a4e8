package dev.garbetra.coasterfins.logic;

import com.simibubi.create.AllItems;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.item.TrackOverrideItem;
import dev.silvergold.simulatedcoasters.track.CoasterTrackItem;

import java.util.ArrayDeque;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Track Override item's bypass of the track placement limits.
 *
 * <p>A thread-local stack of player scopes decides when one is pushed; with none, the local client
 * toggle applies.</p>
 */
public final class TrackLimitBypass {
    /**
     * The stack is per thread, so scopes pushed on one thread never affect another. Every push
     * needs a matching pop.
     */
    private static final ThreadLocal<ArrayDeque<Player>> SCOPE =
            ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * This value is shared by all threads, unlike the per-thread scope stack.
     */
    private static boolean lastCachedBypass;

    private TrackLimitBypass() {
    }

    /** Enabled when the offhand holds the override item and the main hand a coaster track or a wrench. */
    public static boolean enabledFor(final Player player) {
        if (player == null) {
            return false;
        }
        if (!(player.getOffhandItem().getItem() instanceof TrackOverrideItem)) {
            return false;
        }
        final ItemStack main = player.getMainHandItem();
        // Either main-hand item is enough, but only after the offhand check passes.
        return main.getItem() instanceof CoasterTrackItem || AllItems.WRENCH.isIn(main);
    }

    public static void push(final Player player) {
        // ArrayDeque rejects null, so pushing a null player throws.
        SCOPE.get().push(player);
    }

    public static void pop() {
        final ArrayDeque<Player> stack = SCOPE.get();
        // Popping an empty stack does nothing, so an extra pop is harmless.
        if (!stack.isEmpty()) {
            stack.pop();
        }
    }

    /**
     * Whether limits should currently be bypassed: decided by the innermost pushed player scope, or by the
     * local client toggle when no scope is pushed.
     */
    public static boolean active() {
        final ArrayDeque<Player> stack = SCOPE.get();
        if (!stack.isEmpty()) {
            // Only the innermost player decides; outer scopes are ignored while it is pushed.
            return enabledFor(stack.peek());
        }
        // Any thread with no pushed scope uses the local client toggle.
        return ClientCalls.localTrackLimitsDisabled();
    }

    public static boolean lastCachedBypass() {
        return lastCachedBypass;
    }

    public static void setLastCachedBypass(final boolean value) {
        lastCachedBypass = value;
    }
}
