/*
 * Tests that the client boots with the mod's screens, particles, item colours and renderers
 * registered, and that the station screen drives its station. Each test places blocks on the
 * server through Host, then ticks so the client sees them. In the second test, widgets on the
 * client screen change the server-side station, and closing the screen closes the server menu too.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.ClientCalls;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.block.StationBlockEntity;
import dev.garbetra.coasterfins.menu.StationMenu;
import dev.garbetra.coasterfins.registry.CFBlockEntities;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.garbetra.coasterfins.registry.CFMenus;
import dev.garbetra.coasterfins.registry.CFParticles;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInClient;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The client side starts with the mod's client parts in place, and the station screen drives its station. */
class ClientStartTest {

    @Test
    void clientStartsWithRenderersScreensParticlesAndColours() {
        // Booting must come first, because the checks that follow read the client's level and
        // registries from Minecraft.getInstance().
        StandInLauncher.boot();
        Minecraft mc = Minecraft.getInstance();
        assertNotNull(mc.level);
        assertSame(mc.level, ClientCalls.clientLevel());
        assertNotNull(MenuScreens.getConstructor(CFMenus.STATION.get()));
        assertNotNull(MenuScreens.getConstructor(CFMenus.SEAT_LINK.get()));
        assertInstanceOf(WaterDropParticle.class, mc.particleEngine.createParticle(CFParticles.WATER_SPRAY.get(), 0, 70, 0, 0, 0, 0));
        assertEquals(0xFFF2D24A, mc.getItemColors().getColor(new ItemStack(CFItems.SUPPORT_RIVET.get()), 0));
        assertEquals(0xFF66FFCC, mc.getItemColors().getColor(new ItemStack(CFItems.TRACK_OVERRIDE.get()), 0));
        assertInstanceOf(ToutatisCartRenderer.class, StandInClient.BLOCK_ENTITY_RENDERERS.get(CFBlockEntities.TOUTATIS_CART.get()));

        // A placed seat shows up on the client and its renderer draws it each frame.
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.COASTER_SEATS.get(DyeColor.BLUE).get());
        // The hand is emptied after placing, so later clicks and ticks cannot place another seat.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // One tick lets the placed block entity reach the client level checked next.
        Host.tick(1);
        assertNotNull(mc.level.getBlockEntity(pos));
        // RENDER_CALLS only ever counts up, so the count is taken before the frame and then must
        // strictly grow.
        int before = StandInClient.RENDER_CALLS.getOrDefault(CFBlockEntities.COASTER_SEAT.get(), 0);
        StandInClient.renderFrame();
        assertTrue(StandInClient.RENDER_CALLS.getOrDefault(CFBlockEntities.COASTER_SEAT.get(), 0) > before);
        // The seat is removed and a tick is run, so the block does not stay in the shared level
        // for other tests.
        Host.level().removeBlock(pos, false);
        Host.tick(1);
    }

    @Test
    void stationScreenOpenedFromTheBlockSendsItsDispatchTuningToTheStation() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.STATION.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Host.tick(1);
        StationBlockEntity station = (StationBlockEntity) Host.level().getBlockEntity(pos);

        // With an empty hand, using the top face opens the server menu, and that brings up the
        // client screen.
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        StationScreen screen = assertInstanceOf(StationScreen.class, Gui.screen());
        // The menu's contentHolder must be the client level's block entity, not the server's
        // station.
        assertSame(Minecraft.getInstance().level.getBlockEntity(pos), screen.getMenu().contentHolder);
        assertInstanceOf(StationMenu.class, p.containerMenu);

        Gui.press(Gui.widget("menu.coasterfins.station.dispatch"));
        assertTrue(station.isDispatchEnabled());
        Gui.slide(Gui.widget("menu.coasterfins.station.threshold"), 0.5);  // 1 + 7
        Gui.slide(Gui.widget("menu.coasterfins.station.delay"), 1.0);      // 15 s
        Gui.slide(Gui.widget("menu.coasterfins.station.cooldown"), 0.0);   // 0 s
        // The four values are compared as one list, so a failure shows all of them at once.
        assertEquals(List.of(true, 8, 15, 0), List.of(station.isDispatchEnabled(), station.getDispatchThreshold(),
                station.getDispatchDelaySeconds(), station.getDispatchCooldownSeconds()));

        screen.onClose();
        assertNull(Gui.screen());
        // Only the class is compared, so any menu other than StationMenu passes.
        assertNotSame(StationMenu.class, p.containerMenu.getClass(), "closing the screen closes the server menu");
    }
}
