/*
 * Opens the restraint selector screen for the given hand, with the current bar type preselected.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.RestraintBarType;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

public final class RestraintSelectorClient {
    private RestraintSelectorClient() {}

    public static void openScreen(InteractionHand hand, RestraintBarType current) {
        Minecraft.getInstance().setScreen(new RestraintSelectorScreen(hand, current));
    }
}
