package dev.garbetra.coasterfins.logic;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A programmable redstone-link transmitter: a {@link IRedstoneLinkable} registered
 * into Create's redstone-link network under a settable frequency pair, transmitting
 * a settable power level. It transmits nothing while both frequency slots are empty.
 *
 * <p>Pure transmitter: it never listens.
 */
public final class StationLinkChannel implements IRedstoneLinkable {
    private final BlockPos pos;
    private ItemStack first = ItemStack.EMPTY;
    private ItemStack second = ItemStack.EMPTY;
    private int power;
    private boolean alive;
    private Level level;

    public StationLinkChannel(BlockPos pos) {
        // The immutable copy keeps the network location fixed even if the caller's position is
        // mutable.
        this.pos = pos.immutable();
    }

    /** Registers the channel with the server's redstone-link network. */
    public void attach(Level level) {
        this.level = level;
        this.alive = true;
        // Only the server registers. A client keeps the level but never joins the network.
        if (!level.isClientSide) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, this);
        }
    }

    /** Removes the channel from the network. */
    public void detach() {
        if (level != null && !level.isClientSide) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this);
        }
        this.alive = false;
        // isAlive now reports false to the network.
        this.level = null;
    }

    public ItemStack first() {
        return first;
    }

    public ItemStack second() {
        return second;
    }

    /** Sets the transmit frequency pair; re-keys the network only when the pair changes. */
    public void setFrequency(ItemStack first, ItemStack second) {
        // Count is normalised to 1, so stack size never affects comparison or the frequency. The
        // copy also keeps later changes to the caller's stack out.
        ItemStack a = first.isEmpty() ? ItemStack.EMPTY : first.copyWithCount(1);
        ItemStack b = second.isEmpty() ? ItemStack.EMPTY : second.copyWithCount(1);
        // Compared against the old pair before it is overwritten.
        boolean changed = !ItemStack.isSameItemSameComponents(this.first, a)
                || !ItemStack.isSameItemSameComponents(this.second, b);
        // The network groups links by getNetworkKey, which reads this pair, so the channel leaves
        // the old pair's group before the pair changes and rejoins under the new one.
        if (changed && level != null && !level.isClientSide) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this);
        }
        this.first = a;
        this.second = b;
        if (changed) {
            relink();
        }
    }

    /** Updates the transmitted strength and pushes it through the network. */
    public void setPower(int power) {
        // Clamped to 0..15: 20 gives 15 and -1 gives 0. With both slots empty, the stored power is
        // forced to 0.
        int p = bothEmpty() ? 0 : Math.max(0, Math.min(15, power));
        // An unchanged value skips the network update.
        if (p == this.power) {
            return;
        }
        this.power = p;
        if (level != null && !level.isClientSide) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, this);
        }
    }

    /** The currently transmitted strength. */
    public int power() {
        return power;
    }

    private boolean bothEmpty() {
        return first.isEmpty() && second.isEmpty();
    }

    /** Rebinds the channel to its current frequency pair (leave → join → update). */
    private void relink() {
        if (level == null || level.isClientSide) {
            return;
        }
        var handler = Create.REDSTONE_LINK_NETWORK_HANDLER;
        handler.removeFromNetwork(level, this);
        handler.addToNetwork(level, this);
        handler.updateNetworkOf(level, this);
    }

    // --- IRedstoneLinkable -------------------------------------------------

    @Override
    public int getTransmittedStrength() {
        // Checked again because clearing the frequency later does not reset the stored power.
        return bothEmpty() ? 0 : power;
    }

    @Override
    public void setReceivedStrength(int strength) {
        // Pure transmitter; received strength is ignored.
    }

    @Override
    public boolean isListening() {
        return false;
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
        return Couple.create(RedstoneLinkNetworkHandler.Frequency.of(first),
                RedstoneLinkNetworkHandler.Frequency.of(second));
    }

    @Override
    public BlockPos getLocation() {
        return pos;
    }
}
