// Stand-in for net.neoforged.neoforge.client.event.RenderHandEvent (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Before a first-person hand is drawn; cancelling hides it. */
public class RenderHandEvent extends Event implements ICancellableEvent {
    public RenderHandEvent(InteractionHand hand, PoseStack poseStack, MultiBufferSource multiBufferSource, float partialTick, ItemStack stack) {
    }
}
