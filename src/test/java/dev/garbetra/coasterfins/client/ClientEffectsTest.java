/*
 * Checks what the booted client shows for the mod's blocks and events, next to the host server
 * level. It covers fog and splash particles, muted seat sounds, section remeshing and tint colours
 * after painting, the support block's plate, and which rivet sub-levels are drawn. Each test
 * compares against a mark taken just before the step it checks. The mark may be a snapshot of live
 * particles, the size of the played-sound list, the dirty-section list or a vertex count. Each
 * test removes the blocks, tracks, sub-levels, markers or entities it added.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.block.FogMachineBlockEntity;
import dev.garbetra.coasterfins.logic.FogEffect;
import dev.garbetra.coasterfins.logic.current.CurrentCapture;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.network.FogMachineActionPayload;
import dev.garbetra.coasterfins.network.SetPainterColorsPayload;
import dev.garbetra.coasterfins.registry.CFAttachments;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.garbetra.coasterfins.registry.CFSounds;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.rivet.RivetHostIndex;
import dev.silvergold.simulatedcoasters.rivet.RivetHostKey;
import dev.silvergold.simulatedcoasters.rivet.RivetPlacePayload;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInClient;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;

/** What the client shows of the mod's blocks and events: particles, sounds, remeshes, tints, overlays. */
class ClientEffectsTest {
    /**
     * Booting in the static initialiser makes the client exist before any test or helper reads MC.
     */
    static final Minecraft MC = boot();

    static Minecraft boot() {
        StandInLauncher.boot();
        return Minecraft.getInstance();
    }

    /** The live particles of a type that were not live before (older ones die and leave the engine's list). */
    static <T> List<T> particles(Class<T> type, Set<Particle> before) {
        // Keeps the engine's current particles that are not in before and are of the given type,
        // cast and in list order. Particles that have died are gone from the list, so only
        // particles created since the snapshot and still alive are returned.
        return MC.particleEngine.particles.stream().filter(p -> !before.contains(p)).filter(type::isInstance).map(type::cast).toList();
    }

    static Set<Particle> live() {
        // The set is identity-based, so particles are matched by reference; two distinct particles
        // that compare equal are still told apart.
        var set = Collections.newSetFromMap(new IdentityHashMap<Particle, Boolean>());
        set.addAll(MC.particleEngine.particles);
        return set;
    }

    @Test
    void anEmittingFogMachineBurstsFogParticlesOnTheClientEveryIntervalTicks() {
        BlockPos pos = Host.freshPos();
        Host.place(Host.player(pos), pos, CFItems.FOG_MACHINE.get());
        // Inverted and unpowered: emitting; 6 puffs of 40 ticks, a burst every 2 ticks.
        PacketDistributor.sendToServer(new FogMachineActionPayload(pos, Direction.UP.get3DDataValue(), FogEffect.FOG.ordinal(),
                6, 40, 10, 20, 40, 2, 50, 0xFF336699, true, false));
        // One tick lets the payload take effect before the snapshot, so every burst counted below
        // uses these settings.
        Host.tick(1);
        var mark = live();
        Host.tick(4);
        List<FogParticle> fog = particles(FogParticle.class, mark);
        // Amount 6 with a burst every 2 ticks gives 2 bursts in 4 ticks, 2 × 6 = 12 particles.
        // Each lives 40 ticks and starts above the machine's top face.
        assertEquals(12, fog.size());
        assertTrue(fog.stream().allMatch(p -> p.getLifetime() == 40 && p.position().y > pos.getY() + 0.9));
        assertTrue(MC.level.getBlockEntity(pos) instanceof FogMachineBlockEntity f && f.getAmount() == 6);
        // Switched to not emitting: no more bursts.
        PacketDistributor.sendToServer(new FogMachineActionPayload(pos, Direction.UP.get3DDataValue(), FogEffect.FOG.ordinal(),
                6, 40, 10, 20, 40, 2, 50, 0xFF336699, false, false));
        // The same settings with invert off stop the unpowered machine, so after the same wait
        // there are no new fog particles.
        Host.tick(1);
        mark = live();
        Host.tick(4);
        assertEquals(List.of(), particles(FogParticle.class, mark));
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void aCartEnteringWaterThrowsDropsAndSprayOnTheClient() {
        BlockPos pos = Host.freshPos();
        Host.player(pos);
        var edge = Track.straight(pos.offset(-10, 1, -3), pos.offset(10, 1, -3));
        for (int dx = 1; dx <= 6; dx++) Host.level().setBlock(pos.offset(dx, 1, -3), Blocks.WATER.defaultBlockState(), 3);
        // The cart starts at x-2.5 and moves 0.5 blocks a tick. Twelve ticks carry it about 6
        // blocks, past the water that begins at x+1.
        var cart = Track.cart(new Vec3(pos.getX() - 2.5, pos.getY() + 1.5, pos.getZ() - 2.5));
        cart.linearVelocity.set(10, 0, 0);
        var mark = live();
        Host.tick(12);
        // Intensity 1 (10 b/s): 28 drops and 34 spray, all WaterDropParticles, around the water's edge.
        List<WaterDropParticle> splash = particles(WaterDropParticle.class, mark);
        // A splash of intensity 1 makes 62 particles, 28 drops and 34 spray. The count must
        // therefore be a positive multiple of 62, which allows more than one splash.
        assertTrue(splash.size() > 0 && splash.size() % (28 + 34) == 0, splash.size() + " particles");
        // Every splash particle must lie within 16 blocks of the first water block.
        assertTrue(splash.stream().allMatch(p -> p.position().distanceTo(Vec3.atCenterOf(pos.offset(1, 1, -3))) < 16));
        Track.remove(cart);
        Track.graph().removeEdge(edge);
        for (int dx = 1; dx <= 6; dx++) Host.level().setBlock(pos.offset(dx, 1, -3), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void aBodyHeldByACurrentSplashesOnEntryEvenOnAnOddTickAndOnlyThen() {
        BlockPos o = Host.freshPos();
        Host.player(o);
        // Nine water blocks from x+0 to x+8 form the channel. Current markers at its two ends are
        // joined into one path.
        for (int x = 0; x <= 8; x++) Host.level().setBlock(o.offset(x, 0, 0), Blocks.WATER.defaultBlockState(), 3);
        var a = CurrentPaths.addMarker(Host.level(), Vec3.atCenterOf(o));
        var b = CurrentPaths.addMarker(Host.level(), Vec3.atCenterOf(o.offset(8, 0, 0)));
        CurrentPaths.connect(Host.level(), a.id, b.id);
        // The body starts three blocks south of the channel, outside the water, so it is not held
        // yet.
        ServerSubLevel boat = Track.body(Vec3.atCenterOf(o.offset(4, 0, 3)), Blocks.STONE);
        Host.tick(2);
        // If the next tick's game time would be even, one extra tick makes it odd, so the entry
        // tick below is always odd.
        if ((Host.level().getGameTime() + 1) % 2 == 0) Host.tick(1);
        // Moved into the channel; the next tick (odd) is its entry.
        Track.moveTo(boat, Vec3.atCenterOf(o.offset(4, 0, 0)));
        var mark = live();
        Host.tick(1);
        assertTrue(CurrentCapture.isHeld(boat));
        // Drops and spray of a splash (the current's own flow particles are under 0.05).
        var splash = particles(WaterDropParticle.class, mark).stream().filter(p -> p.getQuadSize(0) > 0.05f).toList();
        // Only particles larger than 0.05 count as splash, which leaves out the current's own flow
        // particles.
        assertFalse(splash.isEmpty(), "entry splash on tick " + Host.level().getGameTime());
        mark = live();
        Host.tick(6);
        // Six more ticks in the current must add only flow-sized particles, so the body splashes
        // once, on entry.
        assertTrue(particles(WaterDropParticle.class, mark).stream().allMatch(p -> p.getQuadSize(0) < 0.05f), "a held body splashes once");
        Track.remove(boat);
        CurrentPaths.deleteMarker(Host.level(), a.id);
        CurrentPaths.deleteMarker(Host.level(), b.id);
        for (int x = 0; x <= 8; x++) Host.level().setBlock(o.offset(x, 0, 0), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void onASeatThePlayersOwnStepAndPlaceSoundsAreMutedButOthersPlay() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        // The sound engine's played list records each sound it plays; its size before each batch
        // is the mark.
        var played = MC.getSoundManager().getSoundEngine().played;
        SoundEvent step = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.stone.step"));
        List<SoundEvent> sounds = List.of(SoundEvents.WOOL_PLACE, step, SoundEvents.GENERIC_SPLASH, CFSounds.BAR_CLOSE.get());
        SeatEntity seat = new SeatEntity(Host.level());
        seat.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        seat.setData(CFAttachments.SEAT_POS.get(), Optional.of(pos));
        Host.level().addFreshEntity(seat);
        p.startRiding(seat, true);
        // One tick passes the riding state to the client, which is checked through the client
        // player's vehicle.
        Host.tick(1);
        assertInstanceOf(SeatEntity.class, MC.player.getVehicle());
        int mark = played.size();
        // Each of the four sounds is played on the client as coming from the local player. Only
        // splash and bar_close come through, so the wool place and stone step sounds are muted
        // while the player is seated.
        for (SoundEvent s : sounds) MC.level.playSound(MC.player, pos.getX(), pos.getY(), pos.getZ(), s, SoundSource.PLAYERS, 1, 1);
        assertEquals(List.of("entity.generic.splash", "bar_close"),
                played.subList(mark, played.size()).stream().map(s -> s.getLocation().getPath()).toList());
        // Off the seat every sound plays.
        p.stopRiding();
        seat.discard();
        Host.tick(1);
        mark = played.size();
        for (SoundEvent s : sounds) MC.level.playSound(MC.player, pos.getX(), pos.getY(), pos.getZ(), s, SoundSource.PLAYERS, 1, 1);
        // With the player off the seat and the seat discarded, all four sounds reach the engine.
        assertEquals(4, played.size() - mark);
    }

    @Test
    void repaintingACartRemeshesItsSectionAtOnceAndTheBlockColoursFollowThePaint() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.TOUTATIS_CART.get());
        Host.tick(1);
        BlockState state = MC.level.getBlockState(pos);
        var colors = MC.getBlockColors();
        // Tint indices 0 to 2 give the cart's three default palette colours.
        assertEquals(List.of(0xFFA9814E, 0xFFE0C68C, 0xFF8B5A2B), List.of(colors.getColor(state, MC.level, pos, 0),
                colors.getColor(state, MC.level, pos, 1), colors.getColor(state, MC.level, pos, 2)));

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.CART_PAINTER.get()));
        // Sets the painter's three colours through the payload before the painter is used on the
        // cart block.
        PacketDistributor.sendToServer(new SetPainterColorsPayload(true, 0x112233, 0x445566, 0x778899));
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        List<LevelRenderer.DirtySection> dirty = MC.levelRenderer.dirtySections;
        int mark = dirty.size();
        Host.tick(1);
        // One tick later, the cart's section, found from its block-to-section coordinates, must be
        // among the newly dirtied sections. The assertion message lists them if it is not.
        var section = new LevelRenderer.DirtySection(SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getY()), SectionPos.blockToSectionCoord(pos.getZ()), true);
        assertTrue(dirty.subList(mark, dirty.size()).contains(section), dirty.subList(mark, dirty.size()).toString());
        // The tints now follow the paint, with full alpha added to the sent colours: 0x112233
        // reads back as 0xFF112233.
        assertEquals(List.of(0xFF112233, 0xFF445566, 0xFF778899), List.of(colors.getColor(state, MC.level, pos, 0),
                colors.getColor(state, MC.level, pos, 1), colors.getColor(state, MC.level, pos, 2)));
        // Items: carts in the default palette, the support tools gold, the override teal.
        var items = MC.getItemColors();
        // Item tint 0 gives the cart's default colour, gold for the support tool and teal for the
        // override.
        assertEquals(0xFFA9814E, items.getColor(new ItemStack(CFItems.TOUTATIS_CART.get()), 0));
        assertEquals(0xFFF2D24A, items.getColor(new ItemStack(CFItems.CART_SUPPORT_TOOL.get()), 0));
        assertEquals(0xFF66FFCC, items.getColor(new ItemStack(CFItems.TRACK_OVERRIDE.get()), 0));
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        Host.player(pos);
    }

    @Test
    void theSupportBlocksGoldPlateIsDrawnOnlyWhileTheLocalPlayerHoldsASupportItem() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.SUPPORT_BLOCK.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The resource pack's model of the block: one quad.
        BlockState state = Host.level().getBlockState(pos);
        var quad = new BakedQuad(new int[32], 0, Direction.UP, null, true);
        // Replaces the baked model at the state's model location with one that returns the single
        // quad for the up side and nothing for any other side.
        MC.getModelManager().getBakedRegistry().put(BlockModelShaper.stateToModelLocation(state),
                (s, side, random) -> side == Direction.UP ? List.of(quad) : List.of());
        Host.tick(1);
        RenderType plate = RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
        var drawn = MC.renderBuffers().bufferSource().drawnVertices;
        // Counts vertices drawn with the translucent entity render type on the block atlas. The
        // count must not change while no support item is held.
        int before = drawn.getOrDefault(plate, 0);
        StandInClient.renderFrame();
        assertEquals(before, drawn.getOrDefault(plate, 0));

        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CFItems.SUPPORT_RIVET.get()));
        Host.tick(1);
        StandInClient.renderFrame();
        // A support rivet in the off hand draws the one quad, adding 4 vertices, and
        // SupportRivetModel then reports itself revealed.
        assertEquals(before + 4, drawn.getOrDefault(plate, 0));
        assertTrue(SupportRivetModel.revealed());
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        Host.player(pos);
    }

    /** The add-on's rivet place packet, as its client sends it, for the top face of {@code host}; the rivet's sub-level. */
    static SubLevel rivetOn(ServerPlayer p, BlockPos host, ItemLike item) {
        // Two items in hand mean the placement's use leaves one behind.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 2));
        // Offsets 0.5, 1.0, 0.5 are the middle of host's top face.
        PacketDistributor.sendToServer(new RivetPlacePayload(host, Direction.UP, 0.5, 1.0, 0.5, 0,
                InteractionHand.MAIN_HAND));
        var hosts = RivetHostIndex.get(Host.level());
        // The rivet is found through the first anchor the host index lists on host, which is then
        // resolved to its sub-level.
        var anchor = hosts.anchorsOnHost(RivetHostKey.of(Host.level(), host)).get(0);
        return RivetHostIndex.findByAnchor(Host.level(), anchor);
    }

    @Test
    void sableDrawsAPlainRivetsSubLevelButNotASupportRivets() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        // Stone is placed only under the east spot; the plain rivet goes on the block below pos as
        // it stands.
        Host.level().setBlock(pos.east().below(), Blocks.STONE.defaultBlockState(), 3);
        var plain = rivetOn(p, pos.below(), SimulatedCoasters.RIVET.get());
        var support = rivetOn(p, pos.east().below(), CFItems.SUPPORT_RIVET.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Host.tick(1);
        // After one tick and one render frame, the plain rivet's sub-level is drawn once and the
        // support rivet's is not drawn at all.
        StandInClient.renderFrame();
        var container = SubLevelContainer.getContainer(MC.level);
        var plainData = StandInClient.renderDataOf((ClientSubLevel) container.getSubLevel(plain.getUniqueId()));
        var supportData = StandInClient.renderDataOf((ClientSubLevel) container.getSubLevel(support.getUniqueId()));
        assertEquals(1, plainData.drawn());
        assertEquals(0, supportData.drawn());
        Track.remove((ServerSubLevel) plain);
        Track.remove((ServerSubLevel) support);
        Host.player(pos);
    }
}
