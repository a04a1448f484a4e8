/*
 * Stores three 24-bit colors in a stack's custom data and moves them between the item and painted
 * cladding block entities. Reads fall back to fixed default colors when a key is missing, and
 * writes mask every value to 24 bits, so getters and setters agree on range. Using the item on a
 * block applies the stored colors on the server, or copies them from the block when sneaking.
 * Using it in the air opens the client painter screen, seeded with the current colors.
 */
package dev.garbetra.coasterfins.item;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.block.PaintedCladding;
import dev.garbetra.coasterfins.logic.CladdingCarts;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CartPainterItem extends Item {
   private static final String KEY_PRIMARY = "Primary";
   private static final String KEY_SECONDARY = "Secondary";
   private static final String KEY_TERTIARY = "Tertiary";

   public CartPainterItem(Item.Properties props) {
      super(props);
   }

   public static int getPrimary(ItemStack stack) {
      // Each getter reads a copy of the custom data tag, so reading never alters the stack;
      // masking with 16777215 keeps only the low 24 bits, dropping any alpha or sign bits.
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      return tag.contains("Primary") ? tag.getInt("Primary") & 16777215 : 11108686;
   }

   public static int getSecondary(ItemStack stack) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      return tag.contains("Secondary") ? tag.getInt("Secondary") & 16777215 : 14730892;
   }

   public static int getTertiary(ItemStack stack) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      return tag.contains("Tertiary") ? tag.getInt("Tertiary") & 16777215 : 9132587;
   }

   public static void setColors(ItemStack stack, int primary, int secondary) {
      // Keeps the stack's current tertiary color, which is the default if none was stored yet, so
      // that default gets written alongside the new pair.
      setColors(stack, primary, secondary, getTertiary(stack));
   }

   public static void setColors(ItemStack stack, int primary, int secondary, int tertiary) {
      CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
         tag.putInt("Primary", primary & 16777215);
         tag.putInt("Secondary", secondary & 16777215);
         tag.putInt("Tertiary", tertiary & 16777215);
      });
   }

   public InteractionResult useOn(UseOnContext ctx) {
      Level level = ctx.getLevel();
      BlockEntity be = level.getBlockEntity(ctx.getClickedPos());
      // Copy mode needs a block entity that was clicked directly; a cladding located through
      // CladdingCarts.findPainted can only receive colors.
      boolean direct = be instanceof PaintedCladding;
      PaintedCladding paint = direct ? (PaintedCladding)be : CladdingCarts.findPainted(level, ctx.getClickedPos());
      if (paint == null) {
         // PASS lets other interactions handle the click when no painted target exists.
         return InteractionResult.PASS;
      } else {
         if (!level.isClientSide) {
            ItemStack stack = ctx.getItemInHand();
            Player player = ctx.getPlayer();
            // Sneaking copies the block's three colors into the stack; otherwise the stack's
            // colors, defaults included, are written to the block.
            if (direct && player != null && player.isSecondaryUseActive()) {
               setColors(
                  stack, paint.getPrimaryColor(), paint.getSecondaryColor(), paint.getTertiaryColor()
               );
            } else {
               paint.setColors(getPrimary(stack), getSecondary(stack), getTertiary(stack));
            }
         }

         return InteractionResult.sidedSuccess(level.isClientSide);
      }
   }

   public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.getItemInHand(hand);
      if (level.isClientSide) {
         ClientCalls.openPainter(
            hand, getPrimary(stack), getSecondary(stack), getTertiary(stack)
         );
      }

      return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
   }
}
