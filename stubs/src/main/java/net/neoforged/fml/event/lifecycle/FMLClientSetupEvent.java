// Stand-in for net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (NeoForge FML): plain, written from the mod's calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Client setup; work queued with enqueueWork runs after the listeners, when the loader calls runQueuedWork(). */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> queued = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queued.add(() -> { work.run(); done.complete(null); });
        return done;
    }

    /** Stand-in: the loader runs the queued work on the main thread, in order. */
    public void runQueuedWork() {
        for (Runnable r : List.copyOf(queued)) r.run();
        queued.clear();
    }
}
