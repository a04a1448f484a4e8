// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float yBodyRot, yBodyRotO;
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    protected ItemStack useItem = ItemStack.EMPTY;
    @Nullable private InteractionHand usedHand;
    protected int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public void setYBodyRot(float rot) { yBodyRot = rot; }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    // --- using an item (drinking): the use runs for the item's use duration, then finishUsingItem
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        // No NeoForge use-start event is posted here that could cancel the use or change its
        // duration.
        useItemRemaining = stack.getUseDuration(this);
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; usedHand = null; useItemRemaining = 0; }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        // Compares by identity, whereas Minecraft keeps the use going while the hand holds the
        // same item and switches useItem to that stack.
        if (getItemInHand(usedHand) != useItem) { stopUsingItem(); return; }
        if (--useItemRemaining <= 0 && !level().isClientSide()) completeUsingItem();
    }
    protected void completeUsingItem() {
        InteractionHand hand = usedHand;
        ItemStack used = useItem;
        ItemStack result = used.finishUsingItem(level(), this);
        if (result != used) setItemInHand(hand, result);
        stopUsingItem();
    }

    @Override public void tick() {
        super.tick();
        updatingUsingItem();
    }
}
