/*
 * Stores a launch kind by key in the stack's custom data, defaulting to TRACK_CONTROL when none is
 * set.
 */
package dev.garbetra.coasterfins.item;

import dev.garbetra.coasterfins.logic.LaunchKind;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class LaunchCreatorItem extends Item {
   private static final String KEY_KIND = "LaunchKind";

   public LaunchCreatorItem(Item.Properties props) {
      super(props);
   }

   public static LaunchKind getKind(ItemStack stack) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      // A stored key is resolved through LaunchKind.byKey; only an absent key yields the default
      // here.
      return tag.contains("LaunchKind") ? LaunchKind.byKey(tag.getString("LaunchKind")) : LaunchKind.TRACK_CONTROL;
   }

   public static void setKind(ItemStack stack, LaunchKind kind) {
      // A null kind is ignored, leaving whatever kind the stack already stores.
      if (kind != null) {
         CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString("LaunchKind", kind.key()));
      }
   }
}
