/*
 * Saves a cart support placement preset (three offsets, a face and a rotation) as a nested
 * compound in the stack's custom data, and reads it back. Offsets are clamped and rotation is
 * wrapped by CartSupportRivets both when writing and when reading, so stale or hand-edited data
 * still comes back in range. A stored preset makes the item glint and is summarized in its
 * tooltip; without one the tooltip shows an empty-preset line.
 */
package dev.garbetra.coasterfins.item;

import dev.garbetra.coasterfins.logic.CartSupportRivets;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

public class CartSupportToolItem extends Item {
   private static final String KEY_PRESET = "CartSupportPreset";
   private static final String KEY_OX = "Ox";
   private static final String KEY_OY = "Oy";
   private static final String KEY_OZ = "Oz";
   private static final String KEY_FACE = "Face";
   private static final String KEY_ROT = "Rot";

   public CartSupportToolItem(Item.Properties props) {
      super(props);
   }

   public static boolean hasPreset(ItemStack stack) {
      return readPreset(stack) != null;
   }

   @Nullable
   public static CartSupportRivets.Snapshot readPreset(ItemStack stack) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      // Type id 10 is the NBT compound type, so a preset key holding any other tag type counts as
      // no preset.
      if (!tag.contains("CartSupportPreset", 10)) {
         return null;
      } else {
         // Inner keys that are missing read as zero through the tag getters before clamping.
         CompoundTag t = tag.getCompound("CartSupportPreset");
         return new CartSupportRivets.Snapshot(
            true,
            CartSupportRivets.clampOffset(t.getDouble("Ox")),
            CartSupportRivets.clampOffset(t.getDouble("Oy")),
            CartSupportRivets.clampOffset(t.getDouble("Oz")),
            CartSupportRivets.faceFromOrdinal(t.getInt("Face")),
            CartSupportRivets.wrapRotation(t.getInt("Rot"))
         );
      }
   }

   public static void writePreset(ItemStack stack, CartSupportRivets.Snapshot snap) {
      CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
         CompoundTag t = new CompoundTag();
         t.putDouble("Ox", CartSupportRivets.clampOffset(snap.ox()));
         t.putDouble("Oy", CartSupportRivets.clampOffset(snap.oy()));
         t.putDouble("Oz", CartSupportRivets.clampOffset(snap.oz()));
         // The face is stored by enum ordinal and restored with faceFromOrdinal, so reordering the
         // face enum changes what saved presets mean.
         t.putInt("Face", snap.face().ordinal());
         t.putInt("Rot", CartSupportRivets.wrapRotation(snap.rotation()));
         // Putting the whole compound replaces any earlier preset rather than merging with it.
         tag.put("CartSupportPreset", t);
      });
   }

   public boolean isFoil(ItemStack stack) {
      return hasPreset(stack) || super.isFoil(stack);
   }

   public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
      CartSupportRivets.Snapshot preset = readPreset(stack);
      if (preset == null) {
         tooltip.add(Component.translatable("item.coasterfins.cart_support_tool.preset.empty")
            .withStyle(ChatFormatting.DARK_GRAY));
      } else {
         tooltip.add(
            Component.translatable(
                  "item.coasterfins.cart_support_tool.preset",
                  formatOffset(preset.ox()),
                  formatOffset(preset.oy()),
                  formatOffset(preset.oz()),
                  Component.translatable("menu.coasterfins.cart_support.face." + preset.face().getSerializedName()),
                  preset.rotation()
               )
               .withStyle(ChatFormatting.GRAY)
         );
      }
   }

   /**
    * Prints three decimals with Locale.ROOT so the separator is a period, then trims trailing
    * zeros and a bare trailing period: 1.500 becomes 1.5 and 2.000 becomes 2.
    */
   private static String formatOffset(double v) {
      String s = String.format(Locale.ROOT, "%.3f", v);
      if (s.indexOf(46) >= 0) {
         s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
      }

      return s;
   }
}
