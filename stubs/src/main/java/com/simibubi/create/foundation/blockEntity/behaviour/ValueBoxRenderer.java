// Stand-in for com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxRenderer (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

/** Draws the item shown inside a value box (scaled flat into the box); draws nothing here. */
public class ValueBoxRenderer {
    public static void renderItemIntoValueBox(ItemStack filter, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
    }
}
