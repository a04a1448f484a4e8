// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the sender's server player on the server, the local player on the client. */
    Player player();

    /** Runs the task on the side's main thread: here at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
