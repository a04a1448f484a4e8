/*
 * Places rivets through the add-on's RivetPlacePayload and reads them back through RivetHostIndex.
 * placeOnTop puts two of an item in the main hand and sends a top-face placement for a host block;
 * rivetOn finds the rivet indexed on that host. The tests check that a support rivet is marked by
 * SupportRivets.is, uses up one item, has empty collision and support shapes, is outlined only
 * while held and keeps its mark through save and load. They also check that plain rivets stay
 * solid, that other items place nothing, and that RivetPlacement's aiming reaches the
 * collisionless support block.
 */
package dev.garbetra.coasterfins.logic;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.rivet.RivetAnchorKey;
import dev.silvergold.simulatedcoasters.rivet.RivetBlockEntity;
import dev.silvergold.simulatedcoasters.rivet.RivetHostIndex;
import dev.silvergold.simulatedcoasters.rivet.RivetHostKey;
import dev.silvergold.simulatedcoasters.rivet.RivetPlacePayload;
import dev.silvergold.simulatedcoasters.rivet.RivetPlacement;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Support rivets: placed through the coaster add-on's own rivet packet with the support rivet, ghostly in the world. */
class SupportRivetsTest {

    /** The player holds {@code item} and sends the add-on's place packet for the top face of {@code host}. */
    static RivetBlockEntity placeOnTop(ServerPlayer p, BlockPos host, ItemLike item) {
        // Two items go in the hand so the count left shows whether a placement used one: 1 after a
        // placement, 2 when nothing was placed.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 2));
        // Face UP with local (0.5, 1.0, 0.5) is the centre of the host's top face. The tests read
        // the result straight after sending, so they rely on the packet having been handled by
        // then.
        PacketDistributor.sendToServer(new RivetPlacePayload(host, Direction.UP, 0.5, 1.0, 0.5, 0, InteractionHand.MAIN_HAND));
        return rivetOn(host);
    }

    static RivetBlockEntity rivetOn(BlockPos host) {
        // The host key is built from the world position. An empty anchor list means no rivet was
        // placed on that host, and null is returned.
        List<RivetAnchorKey> anchors = RivetHostIndex.get(Host.level()).anchorsOnHost(RivetHostKey.of(Host.level(), host));
        if (anchors.isEmpty()) return null;
        // Only the first anchor is used, so with several rivets on one host this returns whichever
        // one the index lists first.
        ServerSubLevel sub = RivetHostIndex.findByAnchor(Host.level(), anchors.get(0));
        // The rivet's block entity sits at the local origin of its own sub-level's plot.
        return (RivetBlockEntity) sub.getPlot().getEmbeddedLevelAccessor().getBlockEntity(BlockPos.ZERO);
    }

    @Test
    void supportRivetIsMarkedHasNoCollisionAndShowsOnlyToItsHolder() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        RivetBlockEntity support = placeOnTop(p, pos.below(), CFItems.SUPPORT_RIVET.get());
        assertNotNull(support, "placed by the add-on's packet");
        assertTrue(SupportRivets.is(support));
        // The count falls from 2 to 1, so the support rivet used one item.
        assertEquals(1, p.getMainHandItem().getCount());
        BlockPos at = support.getBlockPos();
        BlockState state = Host.level().getBlockState(at);
        // With empty collision and support shapes, entities pass through the rivet and nothing can
        // rest on it.
        assertTrue(state.getCollisionShape(Host.level(), at, CollisionContext.of(p)).isEmpty());
        assertTrue(state.getBlockSupportShape(Host.level(), at).isEmpty());
        // getShape with the player's context is the outline. It depends on the viewer, because it
        // is read through CollisionContext.of(p).
        assertFalse(state.getShape(Host.level(), at, CollisionContext.of(p)).isEmpty(), "outlined for its holder");
        // Emptying the hand must remove the outline, which shows that visibility follows what the
        // viewer holds.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(state.getShape(Host.level(), at, CollisionContext.of(p)).isEmpty());
        // Pick-block returns the support rivet item, not the plain rivet.
        assertSame(CFItems.SUPPORT_RIVET.get(), state.getBlock().getCloneItemStack(Host.level(), at, state).getItem());

        // The mark is saved with the rivet.
        var regs = Host.level().registryAccess();
        // A fresh entity at the same position and state is loaded from the placed one's full save,
        // so the mark has to be part of the saved data.
        RivetBlockEntity loaded = new RivetBlockEntity(SimulatedCoasters.RIVET_BE.get(), at, state);
        loaded.loadWithComponents(support.saveWithFullMetadata(regs), regs);
        assertTrue(SupportRivets.is(loaded));
        Host.player(pos);
    }

    @Test
    void plainRivetsStayPlainAndOtherItemsPlaceNothing() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        // A support rivet first leaves nothing armed for the next placement.
        placeOnTop(p, pos.below(), CFItems.SUPPORT_RIVET.get());
        // A second stone host is placed one block east, because the block under pos already
        // carries the support rivet.
        Host.level().setBlock(pos.east().below(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        RivetBlockEntity plain = placeOnTop(p, pos.east().below(), SimulatedCoasters.RIVET.get());
        assertNotNull(plain);
        assertFalse(SupportRivets.is(plain));
        BlockState state = Host.level().getBlockState(plain.getBlockPos());
        // The plain rivet keeps a non-empty collision shape, unlike the support rivet.
        assertFalse(state.getCollisionShape(Host.level(), plain.getBlockPos(), CollisionContext.of(p)).isEmpty());
        assertSame(SimulatedCoasters.RIVET.get(), state.getBlock().getCloneItemStack(Host.level(), plain.getBlockPos(), state).getItem());

        Host.level().setBlock(pos.west().below(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        // The cart painter places nothing, so no anchor is indexed on this host, rivetOn returns
        // null and both items stay in the hand.
        assertNull(placeOnTop(p, pos.west().below(), CFItems.CART_PAINTER.get()));
        assertEquals(2, p.getMainHandItem().getCount());
        Host.player(pos);
    }

    @Test
    void rivetsAreAimedAtTheCollisionlessSupportBlock() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.SUPPORT_BLOCK.get());
        // Holding a rivet, looking at the support block's south face from two blocks away.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SimulatedCoasters.RIVET.get()));
        // The feet are set so the eyes are at the block's centre height, 2 blocks south of its
        // centre. Yaw 180 faces north and pitch 0 looks level, so the ray meets the south face.
        p.moveTo(pos.getX() + 0.5, pos.getY() + 0.5 - p.getEyeHeight(), pos.getZ() + 2.5, 180f, 0f);
        BlockHitResult hit = RivetPlacement.findPlacementHit(Host.level(), p);
        assertNotNull(hit);
        assertEquals(pos, hit.getBlockPos());
        assertEquals(Direction.SOUTH, hit.getDirection());
        // The resolved host, face and offsets go straight into the payload, as a client would send
        // them, so the check covers aiming and placement together.
        RivetPlacement.Resolved r = RivetPlacement.resolve(hit, 0);
        PacketDistributor.sendToServer(new RivetPlacePayload(r.host(), r.face(), r.lx(), r.ly(), r.lz(), 0, InteractionHand.MAIN_HAND));
        assertNotNull(rivetOn(pos));
        Host.player(pos);
    }
}
