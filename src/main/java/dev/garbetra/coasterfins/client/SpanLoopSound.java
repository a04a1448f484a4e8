package dev.garbetra.coasterfins.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** Client-only predicted loop; follows a cart for stereo panning and fades out shortly after the cart exits it */
public class SpanLoopSound extends AbstractTickableSoundInstance {

    /** Per-tick easing factor towards the target volume. */
    private static final float VOL_RATE = 0.14f;
    /**
     * Pitch eases faster than volume, so speed changes are heard before loudness settles.
     */
    private static final float PITCH_RATE = 0.25f;

    private float targetVolume;
    private float targetPitch;
    private boolean fadingOut;

    public SpanLoopSound(final SoundEvent event, final double x, final double y, final double z,
                         final float pitch, final float volume) {
        super(event, SoundSource.BLOCKS, RandomSource.create());
        this.looping = true;
        this.delay = 0;
        this.x = x;
        this.y = y;
        this.z = z;
        this.pitch = pitch;
        this.targetPitch = pitch;
        this.targetVolume = volume;
        // Starts at 20% of the target, with a floor of 0.1, and tick eases it up. For example,
        // volume 0.9 starts at 0.18.
        this.volume = Math.max(0.1f, volume * 0.2f);
        this.attenuation = SoundInstance.Attenuation.LINEAR;
    }

    /** Cart position drives attenuation / stereo for this frame. */
    public void set(final double x, final double y, final double z, final float pitch, final float volume) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.targetPitch = pitch;
        // Once fading, set cannot raise the volume again. Position and pitch still follow the
        // cart.
        if (!this.fadingOut) {
            this.targetVolume = volume;
        }
    }

    /** Cart or span left — shrink volume and stop so removed segments do not die with a hard cut. */
    public void fadeOut() {
        if (this.fadingOut) {
            return;
        }
        this.fadingOut = true;
        this.targetVolume = 0f;
        // During the fade, pitch drifts down to 80% of the pitch it had when the fade began.
        this.targetPitch = this.pitch * 0.8f;
    }

    public boolean isFadingOut() {
        return this.fadingOut;
    }

    /** Instant stop — only for shutdown / teardown paths. */
    public void kill() {
        this.stop();
    }

    @Override
    public void tick() {
        // Each tick closes 14% of the remaining gap. Fading from 0.9, the volume is 0.9 × 0.86^n
        // and drops below 0.02 after about 26 ticks.
        this.volume += (this.targetVolume - this.volume) * VOL_RATE;
        this.pitch = Mth.clamp(this.pitch + (this.targetPitch - this.pitch) * PITCH_RATE, 0.5f, 2.0f);
        // Only a fading loop stops itself. A loop whose target is merely quiet keeps playing.
        if (this.fadingOut && this.volume < 0.02f) {
            this.stop();
        }
    }
}
