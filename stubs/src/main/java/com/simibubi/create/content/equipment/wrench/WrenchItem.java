// Stand-in for com.simibubi.create.content.equipment.wrench.WrenchItem (Create): plain, written from the mod's calls.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

/** The wrench: on an IWrenchable block, a click calls onWrenched and a sneak-click onSneakWrenched. */
public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        if (!(state.getBlock() instanceof IWrenchable wrenchable)) return super.useOn(context);
        return player != null && player.isShiftKeyDown()
                ? wrenchable.onSneakWrenched(state, context) : wrenchable.onWrenched(state, context);
    }
}
