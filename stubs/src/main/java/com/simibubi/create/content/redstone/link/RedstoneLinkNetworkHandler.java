// Stand-in for com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler (Create): plain, written from the mod's calls.
package com.simibubi.create.content.redstone.link;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * Per level, groups linkables by their network key (frequency pair). Every live listener of a group receives
 * the strongest strength transmitted by a live member of that group. No range limit in the stand-in.
 */
public class RedstoneLinkNetworkHandler {
    private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> connections = new HashMap<>();

    /** The live group of {@code actor}'s current key in that level (created empty if new). */
    public Set<IRedstoneLinkable> getNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
        return connections.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(actor.getNetworkKey(), k -> new LinkedHashSet<>());
    }

    public void addToNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = getNetworkOf(level, actor);
        network.add(actor);
        updateNetwork(network);
    }

    /** Takes {@code actor} out of the group of its current key (where the host looks for it) and updates that group. */
    public void removeFromNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        Map<Couple<Frequency>, Set<IRedstoneLinkable>> networks = connections.get(level);
        Set<IRedstoneLinkable> network = networks == null ? null : networks.get(actor.getNetworkKey());
        if (network == null || !network.remove(actor)) return;
        if (network.isEmpty()) networks.remove(actor.getNetworkKey());
        else updateNetwork(network);
    }

    public void updateNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
        updateNetwork(getNetworkOf(level, actor));
    }

    private static void updateNetwork(Set<IRedstoneLinkable> network) {
        network.removeIf(l -> !l.isAlive());
        int power = 0;
        for (IRedstoneLinkable l : network) if (!l.isListening()) power = Math.max(power, l.getTransmittedStrength());
        for (IRedstoneLinkable l : network) if (l.isListening()) l.setReceivedStrength(power);
    }

    /** One frequency slot: an item (count 1); equal by item. */
    public static class Frequency {
        public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);
        private final ItemStack stack;
        private final Item item;

        private Frequency(ItemStack stack) {
            this.stack = stack;
            this.item = stack.getItem();
        }

        public static Frequency of(ItemStack stack) {
            return stack == null || stack.isEmpty() ? EMPTY : new Frequency(stack.copyWithCount(1));
        }

        public ItemStack getStack() { return stack; }

        @Override
        public boolean equals(Object o) {
            return o instanceof Frequency f && (this == f || stack.isEmpty() && f.stack.isEmpty() || Objects.equals(item, f.item));
        }

        @Override
        public int hashCode() { return stack.isEmpty() ? 0 : Objects.hashCode(item); }
    }
}
