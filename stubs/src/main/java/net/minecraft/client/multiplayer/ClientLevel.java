// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's mirror of a level (isClientSide). While it is the client's level (Minecraft.level), particles go to
 * the particle engine, the local player's sounds to the sound manager, block updates to the level renderer, and its
 * tick also ticks the particles and sounds (as the game's client tick does; not while paused).
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(true, dimension); }

    private Minecraft client() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.level == this ? mc : null;
    }

    @Override public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        super.addParticle(options, x, y, z, xd, yd, zd);
        Minecraft mc = client();
        if (mc != null) mc.particleEngine.createParticle(options, x, y, z, xd, yd, zd);
    }

    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double xd, double yd, double zd) {
        addParticle(options, x, y, z, xd, yd, zd);
    }

    /** Recorded; heard only when made by the local player (the server sends everyone else's). */
    @Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        Minecraft mc = client();
        if (mc != null && except != null && except == mc.player)
            mc.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.create(random.nextLong()), x, y, z));
    }

    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        super.sendBlockUpdated(pos, oldState, newState, flags);
        Minecraft mc = client();
        if (mc != null) mc.levelRenderer.blockChanged(this, pos, oldState, newState, flags);
    }

    @Override public void tickWorld() {
        super.tickWorld();
        Minecraft mc = client();
        if (mc != null) {
            if (!mc.isPaused()) mc.particleEngine.tick();
            mc.getSoundManager().tick(mc.isPaused());
        }
    }
}
