// Stand-in for net.minecraft.world.item.ItemStack (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** An item, a count and a map of data components. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /** Empty stacks allowed: a count of 0 means empty; otherwise count, item id, component tag. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) { buf.writeVarInt(0); return; }
                // The item goes out as its registry name and a component tag here, whereas
                // Minecraft writes a registry holder id and a component patch.
                buf.writeVarInt(stack.getCount());
                buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                buf.writeNbt(stack.componentsTag());
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf()));
                ItemStack stack = new ItemStack(item, count);
                CompoundTag comps = buf.readNbt();
                if (comps != null) stack.readComponents(comps);
                return item == null ? EMPTY : stack;
            });

    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    private ItemStack(Void empty) { item = null; count = 0; }
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public int getMaxStackSize() { return getItem().getMaxStackSize(); }

    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack out = copyWithCount(k);
        shrink(k);
        return out;
    }
    public ItemStack copy() { return copyWithCount(getCount()); }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, n);
        s.components.putAll(components);
        return s;
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    // --- data components (values are immutable; set replaces)
    @SuppressWarnings("unchecked")
    @Nullable public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }
    /**
     * Only components set on this stack count here, whereas Minecraft's stack also reports the
     * item's default components, such as its maximum stack size.
     */
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    @Nullable public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    @SuppressWarnings("unchecked")
    @Nullable public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // --- the item's behaviour, reached through the stack
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        Item it = getItem();
        // The item's useOn runs with no adventure-mode check here, unlike Minecraft's stack, which
        // returns PASS when the player may not build and the block is not allowed.
        InteractionResult r = it.useOn(ctx);
        if (player != null && r.indicateItemUse()) player.awardStat(Stats.ITEM_USED.get(it));
        return r;
    }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }
    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    // --- saving: {id, count, components:{type id: value tag}}
    private CompoundTag componentsTag() {
        CompoundTag t = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) t.put(e.getKey().id(), toTag(e.getKey(), e.getValue()));
        return t;
    }
    @SuppressWarnings("unchecked")
    private static <T> Tag toTag(DataComponentType<T> type, Object value) { return type.toTag((T) value); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void readComponents(CompoundTag t) {
        for (String key : t.getAllKeys()) {
            DataComponentType type = DataComponents.byId(key);
            if (type != null) components.put(type, type.fromTag(t.get(key)));
        }
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) tag.put("components", componentsTag());
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !tag.contains("id")) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null || item == Items.AIR) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        if (tag.contains("components")) stack.readComponents(tag.getCompound("components"));
        return stack;
    }

    @Override public String toString() {
        return isEmpty() ? "0 air" : count + " " + BuiltInRegistries.ITEM.getKey(item) + (components.isEmpty() ? "" : " " + components);
    }
}
