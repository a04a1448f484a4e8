/*
 * Checks the support block's shapes against the items a player holds. The block renders invisibly
 * and has no collision or support shape. Its outline is a full block only while the player in the
 * context holds the support block, a support rivet or the coaster add-on's rivet, in either hand.
 * The same BlockState is queried with a fresh context each time, so only the player's hands change
 * between checks.
 */
package dev.garbetra.coasterfins.block;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import org.junit.jupiter.api.Test;

/** The support block is invisible and shows its outline only to a player holding a support item. */
class SupportBlockTest {

    @Test
    void invisibleAndOnlyOutlinedForPlayersHoldingASupportItem() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.SUPPORT_BLOCK.get());
        BlockState state = Host.level().getBlockState(pos);
        // The placed block carries a block entity even though nothing of it is drawn.
        assertNotNull(Host.level().getBlockEntity(pos));
        assertEquals(RenderShape.INVISIBLE, state.getRenderShape());
        assertTrue(state.getCollisionShape(Host.level(), pos, CollisionContext.of(p)).isEmpty());
        assertTrue(state.getBlockSupportShape(Host.level(), pos).isEmpty());

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.SUPPORT_BLOCK.get()));
        assertEquals(Shapes.block(), state.getShape(Host.level(), pos, CollisionContext.of(p)), "holding the support block");
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(state.getShape(Host.level(), pos, CollisionContext.of(p)).isEmpty(), "empty hands");
        // An empty context has no player and so no held items, and the outline stays empty.
        assertTrue(state.getShape(Host.level(), pos, CollisionContext.empty()).isEmpty(), "no player");
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CFItems.SUPPORT_RIVET.get()));
        assertFalse(state.getShape(Host.level(), pos, CollisionContext.of(p)).isEmpty(), "support rivet in the off hand");
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(SimulatedCoasters.RIVET.get()));
        assertFalse(state.getShape(Host.level(), pos, CollisionContext.of(p)).isEmpty(), "the coaster add-on's rivet");
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CFItems.CART_PAINTER.get()));
        // Only those support items count; the cart painter in the off hand gives an empty outline
        // again.
        assertTrue(state.getShape(Host.level(), pos, CollisionContext.of(p)).isEmpty(), "another item");
        Host.player(pos);
    }
}
