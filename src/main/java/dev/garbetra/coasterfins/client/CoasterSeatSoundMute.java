package dev.garbetra.coasterfins.client;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/**
 * Mutes footstep, fall, landing, hit and place sounds while the local player
 * rides a seat. Coasterfins sounds are always let through.
 */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class CoasterSeatSoundMute {

    /** Verbose log of which sounds play. Off. */
    private static final boolean DEBUG_LOG = false;
    private static final java.util.Set<ResourceLocation> LOGGED = new java.util.HashSet<>();

    private CoasterSeatSoundMute() {}

    @SubscribeEvent
    static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // Nothing to inspect or mute.
        if (sound == null) return;
        ResourceLocation loc = sound.getLocation();
        if (DEBUG_LOG) logSound(loc);
        var player = Minecraft.getInstance().player;
        // Outside a world every sound plays unchanged.
        if (player == null) return;
        // Only Create seat entities count as riding a seat; other vehicles are left alone.
        if (!(player.getVehicle() instanceof SeatEntity)) return;
        // Coasterfins sounds always pass.
        if ("coasterfins".equals(loc.getNamespace())) return;
        // Anything else that looks like a body-motion artefact
        // (footsteps, landings, block-impacts, falls) gets muted.
        String path = loc.getPath();
        // Matching is by substring, so any non-coasterfins sound whose path merely contains "fall"
        // or "land" is muted too.
        boolean isFallArtefact =
                path.contains("fall")
                        || path.contains(".step")
                        || path.contains("footstep")
                        || path.endsWith("step")
                        || path.contains("land")
                        || path.endsWith(".hit")
                        || path.endsWith(".place");
        if (isFallArtefact) {
            // A null sound stops it from playing.
            event.setSound(null);
        }
    }

    /**
     * Called only when DEBUG_LOG is true, and for every sound, before the seat check runs.
     */
    private static void logSound(ResourceLocation loc) {
        var p = Minecraft.getInstance().player;
        if (p == null) return;
        p.displayClientMessage(
                net.minecraft.network.chat.Component.literal("[cf-sound] " + loc), false);
    }
}
