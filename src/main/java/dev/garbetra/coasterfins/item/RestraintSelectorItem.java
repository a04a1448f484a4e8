/*
 * Holds a restraint bar type in the stack's custom data and transfers it between the item and
 * coaster seat block entities. Clicking a seat applies the stored type on the server, or copies
 * the seat's type into the item when sneaking; both paths confirm with an action-bar message and a
 * click sound. Using the item in the air opens the client restraint screen with the current type,
 * and the tooltip names the stored type.
 */
package dev.garbetra.coasterfins.item;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.logic.RestraintBarType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RestraintSelectorItem extends Item {
   private static final String KEY_TYPE = "BarType";

   public RestraintSelectorItem(Item.Properties props) {
      super(props);
   }

   public static RestraintBarType getType(ItemStack stack) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      // The stored string goes to RestraintBarType.byKey even when the key was never written, so
      // any default comes from byKey.
      return RestraintBarType.byKey(tag.getString("BarType"));
   }

   public static void setType(ItemStack stack, RestraintBarType type) {
      // A null type is stored as OVER_SHOULDER rather than skipped.
      RestraintBarType next = type == null ? RestraintBarType.OVER_SHOULDER : type;
      CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString("BarType", next.key()));
   }

   public InteractionResult useOn(UseOnContext ctx) {
      Level level = ctx.getLevel();
      BlockEntity be = level.getBlockEntity(ctx.getClickedPos());
      if (be instanceof CoasterSeatBlockEntity seat) {
         if (!level.isClientSide) {
            // Sneaking selects copy mode; with no player, the stored type is applied to the seat.
            applyToSeat(ctx.getItemInHand(), seat, ctx.getPlayer(), ctx.getPlayer() != null && ctx.getPlayer().isSecondaryUseActive());
         }

         // The client reports success without changes; the seat and stack are updated only by the
         // server call above.
         return InteractionResult.sidedSuccess(level.isClientSide);
      } else {
         return InteractionResult.PASS;
      }
   }

   public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.getItemInHand(hand);
      if (level.isClientSide) {
         ClientCalls.openRestraint(hand, getType(stack));
      }

      return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
   }

   public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
      tooltip.add(
         Component.translatable("item.coasterfins.restraint_selector.current", getType(stack).displayName())
            .withStyle(ChatFormatting.GRAY)
      );
   }

   public static void applyToSeat(ItemStack stack, CoasterSeatBlockEntity seat, Player player, boolean copy) {
      Level level = seat.getLevel();
      // The server-side check is repeated because this method is public and can be called from
      // outside useOn; with a null level or on the client it does nothing.
      if (level != null && !level.isClientSide) {
         if (copy) {
            setType(stack, seat.getBarType());
            if (player != null) {
               player.displayClientMessage(
                  Component.translatable("message.coasterfins.restraint.copied", seat.getBarType().displayName()), true
               );
            }
         } else {
            // The message reads the type back from the seat after setting it, so it shows what the
            // seat actually holds.
            seat.setBarType(getType(stack));
            if (player != null) {
               player.displayClientMessage(
                  Component.translatable("message.coasterfins.restraint.set", seat.getBarType().displayName()), true
               );
            }
         }

         // A null player makes the server send the sound to everyone nearby, the user included;
         // copy plays at a lower pitch (0.8) than apply (1.1).
         level.playSound(
            null, seat.getBlockPos(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.4F, copy ? 0.8F : 1.1F
         );
      }
   }
}
