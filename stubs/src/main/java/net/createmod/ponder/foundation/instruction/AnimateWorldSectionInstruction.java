// Stand-in for net.createmod.ponder.foundation.instruction.AnimateWorldSectionInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

/** Turns (degrees about x, y, z) or moves (blocks) a linked section by delta over its ticks, linearly. Non-blocking. */
public class AnimateWorldSectionInstruction extends TickingInstruction {
    public final boolean rotate;
    public final Vec3 delta;
    private final ElementLink<WorldSectionElement> link;
    private Vec3 start;

    public AnimateWorldSectionInstruction(ElementLink<WorldSectionElement> link, boolean rotate, Vec3 delta, int ticks) {
        super(false, ticks);
        this.link = link;
        this.rotate = rotate;
        this.delta = delta;
    }

    @Override protected void firstTick(PonderScene scene) {
        WorldSectionElement e = scene.resolve(link);
        start = e == null ? null : rotate ? e.getRotation() : e.getOffset();
    }

    @Override public void tick(PonderScene scene) {
        super.tick(scene);
        WorldSectionElement e = scene.resolve(link);
        if (e == null || start == null) return;
        Vec3 now = start.add(delta.scale(progress()));
        if (rotate) e.setRotation(now); else e.setOffset(now);
    }
}
