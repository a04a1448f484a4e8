/*
 * Tracks a drink type and a fill level from 0 to 100 in the stack's custom data and turns them
 * into a drinkable item. Both values are clamped on read and on write, and an empty cup is
 * represented by removing both keys. Use starts drinking only when at least MIN_DRINK fill is
 * present. When drinking finishes, the server feeds the player in proportion to the fill, and the
 * cup is emptied either in place or by splitting one empty cup off a larger stack.
 */
package dev.garbetra.coasterfins.item;

import dev.garbetra.coasterfins.logic.DrinkType;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class DrinkCupItem extends Item {
   public static final int MAX_FILL = 100;
   /**
    * Smallest fill that can be drunk; use fails below it and finishUsingItem gives no food below
    * it.
    */
   public static final int MIN_DRINK = 20;
   private static final String KEY_DRINK = "Drink";
   private static final String KEY_FILL = "Fill";
   private static final int DRINK_DURATION = 32;

   public DrinkCupItem(Item.Properties props) {
      super(props);
   }

   public static int getFill(ItemStack stack) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      // A stored value outside 0..100 is clamped here too, so a fill of 250 reads as 100 and -3
      // reads as 0.
      return tag.contains("Fill") ? Math.max(0, Math.min(MAX_FILL, tag.getInt("Fill"))) : 0;
   }

   @Nullable
   public static DrinkType getDrink(ItemStack stack) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      return tag.contains("Drink") ? DrinkType.byKey(tag.getString("Drink")) : null;
   }

   public static boolean isEmptyCup(ItemStack stack) {
      // A cup counts as empty if either part is missing, including a drink key that
      // DrinkType.byKey maps to null.
      return getFill(stack) <= 0 || getDrink(stack) == null;
   }

   public static void setContents(ItemStack stack, @Nullable DrinkType drink, int fill) {
      int clamped = Math.max(0, Math.min(MAX_FILL, fill));
      // Fill is clamped first, so setContents(stack, drink, 150) stores 100; a null drink or a
      // fill of zero or less clears both keys instead of storing an empty pair.
      if (drink != null && clamped > 0) {
         CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString("Drink", drink.key());
            tag.putInt("Fill", clamped);
         });
      } else {
         CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove("Drink");
            tag.remove("Fill");
         });
      }
   }

   public static int liquidColor(ItemStack stack) {
      DrinkType drink = getDrink(stack);
      // With no drink the color has all 24 RGB bits set.
      return drink == null ? 16777215 : drink.color();
   }

   public Component getName(ItemStack stack) {
      DrinkType drink = getDrink(stack);
      return drink != null && getFill(stack) > 0
         ? Component.translatable(this.getDescriptionId() + ".filled", drink.displayName())
         : Component.translatable(this.getDescriptionId());
   }

   public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
      DrinkType drink = getDrink(stack);
      int fill = getFill(stack);
      if (drink != null && fill > 0) {
         tooltip.add(
            Component.translatable("item.coasterfins.drink_cup.fill", fill)
               .withStyle(ChatFormatting.GRAY)
         );
      } else {
         tooltip.add(
            Component.translatable("item.coasterfins.drink_cup.empty")
               .withStyle(ChatFormatting.GRAY)
         );
      }
   }

   public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.getItemInHand(hand);
      if (!isEmptyCup(stack) && getFill(stack) >= MIN_DRINK) {
         player.startUsingItem(hand);
         return InteractionResultHolder.consume(stack);
      } else {
         return InteractionResultHolder.fail(stack);
      }
   }

   public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
      DrinkType drink = getDrink(stack);
      int fill = getFill(stack);
      if (!level.isClientSide && drink != null && fill >= MIN_DRINK && entity instanceof Player) {
         Player player = (Player)entity;
         // Nutrition scales with fill, is rounded, and never drops below 1: nutrition 6 at fill 50
         // gives 3, and nutrition 2 at fill 20 gives 0.4, which rounds to 0 and is raised to 1.
         // Saturation is scaled the same way without rounding.
         int nutrition = Math.max(1, Math.round(drink.nutrition() * fill / 100.0F));
         float saturation = drink.saturation() * fill / 100.0F;
         player.getFoodData().eat(nutrition, saturation);
         player.awardStat(Stats.ITEM_USED.get(this));
      }

      // Players with infinite materials keep the full cup unchanged.
      if (entity instanceof Player && ((Player)entity).hasInfiniteMaterials()) {
         return stack;
      } else if (stack.getCount() > 1) {
         stack.shrink(1);
         // A new stack of this item has no custom data, so it is an empty cup; when the inventory
         // has no room it is dropped at the player.
         ItemStack empty = new ItemStack(this);
         if (entity instanceof Player && !((Player)entity).getInventory().add(empty)) {
            ((Player)entity).drop(empty, false);
         }

         return stack;
      } else {
         // A single cup is emptied in place instead of being replaced.
         setContents(stack, null, 0);
         return stack;
      }
   }

   public int getUseDuration(ItemStack stack, LivingEntity entity) {
      // An empty cup reports zero duration and no animation.
      return isEmptyCup(stack) ? 0 : DRINK_DURATION;
   }

   public UseAnim getUseAnimation(ItemStack stack) {
      return isEmptyCup(stack) ? UseAnim.NONE : UseAnim.DRINK;
   }

   public SoundEvent getDrinkingSound() {
      return SoundEvents.GENERIC_DRINK;
   }

   public SoundEvent getEatingSound() {
      return SoundEvents.GENERIC_DRINK;
   }
}
