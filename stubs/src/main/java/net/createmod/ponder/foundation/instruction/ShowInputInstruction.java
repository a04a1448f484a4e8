// Stand-in for net.createmod.ponder.foundation.instruction.ShowInputInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.createmod.catnip.math.Pointing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** An input hint (mouse button, sneak, held item) at a point, shown for its ticks; also its own builder. */
public class ShowInputInstruction extends TickingInstruction {
    public final Vec3 at;
    public final Pointing pointing;
    public boolean rightClick, sneaking;
    public ItemStack item = ItemStack.EMPTY;

    public ShowInputInstruction(Vec3 at, Pointing pointing, int duration) {
        super(false, duration);
        this.at = at;
        this.pointing = pointing;
    }

    public ShowInputInstruction rightClick() { rightClick = true; return this; }
    public ShowInputInstruction whileSneaking() { sneaking = true; return this; }
    public ShowInputInstruction withItem(ItemStack stack) { item = stack; return this; }
}
