// Stand-in for net.minecraft.world.item.Item (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Block -> its BlockItem (filled by BlockItem's constructor); Block.asItem() reads it through byBlock. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    @Nullable private String descriptionId;

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; }

    @Override public Item asItem() { return this; }
    public int getMaxStackSize() { return maxStackSize; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    /** "item.<namespace>.<path>" from the registry name. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            if (id == null) return "item.unregistered";
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // This always passes here, whereas Minecraft's Item.use starts eating when the stack has
        // food properties.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}
    /**
     * This is always false here, whereas Minecraft's Item gives enchanted stacks a glint.
     */
    public boolean isFoil(ItemStack stack) { return false; }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id != null ? id.toString() : getClass().getSimpleName();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int max) { maxStackSize = max; return this; }
    }

    public interface TooltipContext {}
}
