// Stand-in for dev.silvergold.simulatedcoasters.track.CoasterTrackItem (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.track;

import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** The coaster track item: a click on an anchor picks it, a click on a second anchor builds the track between them. */
public class CoasterTrackItem extends Item {
    public CoasterTrackItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        BlockPos pos = context.getClickedPos();
        if (player == null || !(context.getLevel().getBlockEntity(pos) instanceof CoasterAnchorpointBlockEntity)) return InteractionResult.PASS;
        // The pick lives on the server; the client's half of the click only answers.
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        BlockPos first = CoasterTrackPlacement.firstAnchor(player);
        if (first == null || first.equals(pos)) {
            CoasterTrackPlacement.selectFirstAnchor(player, first == null ? pos : null);
            return InteractionResult.SUCCESS;
        }
        return CoasterTrackPlacement.tryConnectSecondAnchorFromCurve(context.getLevel(), player, context.getItemInHand(), pos,
                context.getHand()) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }
}
