// Stand-in for net.createmod.ponder.foundation.instruction.EmitParticlesInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

/** Each tick for `cycles` ticks, emits amountPerCycle particles (fractions carried over) into the scene's world. */
public class EmitParticlesInstruction extends TickingInstruction {
    @FunctionalInterface
    public interface Emitter {
        void create(PonderLevel world, double x, double y, double z);
    }

    public final Vec3 anchor;
    public final Emitter emitter;
    public final float amountPerCycle;
    private float owed;

    public EmitParticlesInstruction(Vec3 anchor, Emitter emitter, float amountPerCycle, int cycles) {
        super(false, cycles);
        this.anchor = anchor;
        this.emitter = emitter;
        this.amountPerCycle = amountPerCycle;
    }

    @Override public void reset(PonderScene scene) { super.reset(scene); owed = 0; }

    @Override public void tick(PonderScene scene) {
        super.tick(scene);
        owed += amountPerCycle;
        for (; owed >= 1; owed--) emitter.create(scene.getWorld(), anchor.x, anchor.y, anchor.z);
    }
}
