/*
 * Opens the cart-painter colour screen client-side, seeded with the hand holding the cart and its
 * three current colours.
 */
package dev.garbetra.coasterfins.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

/** Client-only opener for the cart-painter screen. */
public final class CartPainterClient {

    private CartPainterClient() {
    }

    public static void openScreen(InteractionHand hand, int primary, int secondary, int tertiary) {
        // Replaces any open screen; the new screen masks each colour to RGB.
        Minecraft.getInstance().setScreen(new CartPainterScreen(hand, primary, secondary, tertiary));
    }
}
