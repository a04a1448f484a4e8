// Stand-in for com.simibubi.create.content.redstone.link.IRedstoneLinkable (Create): plain, written from the mod's calls.
package com.simibubi.create.content.redstone.link;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;

/** A member of a redstone link network: grouped by its frequency pair; transmits or listens. */
public interface IRedstoneLinkable {
    int getTransmittedStrength();

    void setReceivedStrength(int power);

    boolean isListening();

    boolean isAlive();

    Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey();

    BlockPos getLocation();
}
