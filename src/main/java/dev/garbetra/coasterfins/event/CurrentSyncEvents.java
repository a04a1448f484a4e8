/*
 * On login and on dimension change, a server player is sent the current paths, headings, tilt and
 * buoyancy data, in that order. Non-server players are ignored.
 */
package dev.garbetra.coasterfins.event;

import dev.garbetra.coasterfins.logic.current.CurrentBuoyancy;
import dev.garbetra.coasterfins.logic.current.CurrentHeading;
import dev.garbetra.coasterfins.logic.current.CurrentPathSync;
import dev.garbetra.coasterfins.logic.current.CurrentTilt;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class CurrentSyncEvents {

    private CurrentSyncEvents() {
    }

    /**
     * Does exactly the same as onDim, so any new data sync must be added to both methods.
     */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        CurrentPathSync.sendTo(player);
        CurrentHeading.sendAll(player);
        CurrentTilt.sendAll(player);
        CurrentBuoyancy.sendAll(player);
    }

    public static void onDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        CurrentPathSync.sendTo(player);
        CurrentHeading.sendAll(player);
        CurrentTilt.sendAll(player);
        CurrentBuoyancy.sendAll(player);
    }
}
