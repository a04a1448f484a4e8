// Stand-in for net.createmod.ponder.foundation.instruction.ShowInputInstruction (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation.instruction;

import net.minecraft.world.item.ItemStack;

/** An input hint (mouse button, sneak, held item) shown for its ticks (shown nowhere here); also its own builder. */
public class ShowInputInstruction extends TickingInstruction {
    public ShowInputInstruction(int duration) { super(false, duration); }

    public ShowInputInstruction rightClick() { return this; }
    public ShowInputInstruction whileSneaking() { return this; }
    public ShowInputInstruction withItem(ItemStack stack) { return this; }
}
