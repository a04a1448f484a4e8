// Stand-in for net.minecraft.util.RandomSource (Minecraft): plain, written from the mod's calls.
package net.minecraft.util;

import java.util.Random;

/** A java.util.Random behind the game's interface; seeded through create(long). */
public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public void setSeed(long s) { r.setSeed(s); }
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public long nextLong() { return r.nextLong(); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public double nextDouble() { return r.nextDouble(); }
            @Override public double nextGaussian() { return r.nextGaussian(); }
        };
    }

    void setSeed(long seed);
    int nextInt(int bound);
    long nextLong();
    float nextFloat();
    double nextDouble();
    double nextGaussian();
}
