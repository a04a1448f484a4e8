package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.logic.current.CurrentBuoyancy;
import dev.garbetra.coasterfins.logic.current.CurrentHeading;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The client tools of water currents on a floating body: the buoyancy panel and the wrench's heading compass. */
class CurrentToolsClientTest {

    /** The player looks at a point and clicks (one click a tick); returns the body's heading after it. */
    private static int click(ServerPlayer p, ServerSubLevel sub, Vec3 at) {
        Host.lookAt(p, at);
        Host.tick(1);
        assertTrue(Gui.useKey(), "the wrench's click on the head is taken by the compass");
        return CurrentHeading.yaw(sub);
    }

    @Test
    void buoyancyItemOnABodyOpensItsPanelWhoseControlsReachTheBody() {
        BlockPos o = Host.freshPos();
        ServerSubLevel sub = Track.body(new Vec3(o.getX() + 0.5, o.getY() + 0.5, o.getZ() - 1.5));
        ServerPlayer p = Host.player(o);
        try {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.CURRENT_BUOYANCY.get()));
            Gui.useOn(sub.getPlot().getCenterBlock(), Direction.UP, InteractionHand.MAIN_HAND);
            assertInstanceOf(CurrentBuoyancyScreen.class, Gui.screen());
            Gui.press(Gui.widget("menu.coasterfins.buoyancy.enabled"));
            assertTrue(CurrentBuoyancy.isOn(sub));
            Gui.slide(Gui.widget("menu.coasterfins.buoyancy.strength"), 0.8);
            assertEquals(80, CurrentBuoyancy.strength(sub));
            Gui.press(Gui.widget("gui.done"));
        } finally {
            Track.remove(sub);
            Host.player(o);
        }
    }

    @Test
    void wrenchOpensAHeadingCompassDragsTheHeadingAndShiftClickClearsIt() {
        BlockPos o = Host.freshPos();
        ServerSubLevel sub = Track.body(new Vec3(o.getX() + 0.5, o.getY() + 0.5, o.getZ() - 1.5));
        ServerPlayer p = Host.player(o);
        try {
            CurrentHeading.lock(sub, 0);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
            // The compass's eight ticks lie 0.9 around the head. High up east of it, a click on the head opens it.
            Vec3 c = new Vec3(o.getX() + 0.5, o.getY() + 0.5, o.getZ() - 1.5);
            p.moveTo(c.x + 1.5, c.y + 1.0, c.z);
            assertEquals(0, click(p, sub, c), "the first click only opens the compass");
            // Low down east of it, a click on the east tick turns the heading there.
            p.moveTo(c.x + 4, o.getY(), c.z);
            assertEquals(90, click(p, sub, c.add(0.9, 0, 0)), "a click on a tick sets its heading");
            // A click on the head away from the ticks grabs the heading; it then follows the look (west: 270).
            p.moveTo(c.x + 1.5, c.y + 1.0, c.z);
            click(p, sub, c);
            Host.lookAt(p, c.add(-2, 0, 0));
            Host.tick(1);
            assertEquals(270, CurrentHeading.yaw(sub));

            Minecraft.getInstance().options.keyShift.setDown(true);
            click(p, sub, c);
            assertFalse(CurrentHeading.isLocked(sub), "a shift click clears the heading");
        } finally {
            Minecraft.getInstance().options.keyShift.setDown(false);
            Track.remove(sub);
            Host.player(o);
            Host.tick(1);
        }
    }
}
