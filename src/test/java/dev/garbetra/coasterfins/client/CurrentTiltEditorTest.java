package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.logic.current.CurrentTilt;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The wrench's tilt box on a body with a locked tilt (CurrentTiltEditor): open it, click a pitch tick, drag, shift-click to clear. */
class CurrentTiltEditorTest {
    static final Minecraft MC = ClientEffectsTest.boot();

    /** The centre of the outline box the client shows under this key part for the body, or null. */
    static Vec3 shown(ServerSubLevel sub, String part) {
        Outline o = Outliner.getInstance().getOutlines().get("coasterfins_tlt_" + sub.getUniqueId() + "_" + part);
        return o == null ? null : o.getBox().getCenter();
    }

    /** The player's eye goes to {@code eye}, looks at {@code at}, and clicks the use key on the next tick. */
    static boolean click(ServerPlayer p, Vec3 eye, Vec3 at) {
        p.moveTo(eye.x, eye.y - 1.62, eye.z);
        Host.lookAt(p, at);
        Host.tick(1);
        return Gui.useKey();
    }

    @Test
    void aClickOnTheOpenBoxsTickSetsThePitchAndAShiftClickUnlocksIt() {
        BlockPos o = Host.freshPos();
        ServerSubLevel sub = Track.body(new Vec3(o.getX() + 0.5, o.getY() + 0.5, o.getZ() - 2.5));
        ServerPlayer p = Host.player(o);
        try {
            CurrentTilt.lock(sub, 0);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
            Host.tick(1);
            Vec3 box = shown(sub, "box");
            assertNotNull(box, "the locked tilt's box is shown");
            assertNull(shown(sub, "t2"), "its ticks show once it is open");

            // From the east, a click on the box opens it; its eight ticks then stand around it.
            assertTrue(click(p, box.add(3, 0, 0), box));
            Host.tick(1);
            Vec3 tick90 = shown(sub, "t2");
            assertEquals(0, tick90.distanceTo(box.add(0, 0, 0.85)), 1e-6, "pitch 90 leans to +Z");
            assertEquals(0, CurrentTilt.pitch(sub));

            // Looking through the 90 tick at the box (from the south, a little above): the pitch goes to 90.
            assertTrue(click(p, box.add(0, 0.3, 3), tick90));
            assertEquals(90, CurrentTilt.pitch(sub));
            Host.tick(1);
            assertEquals(0, shown(sub, "tip").distanceTo(box.add(0, 0, 1.35)), 1e-6, "the arrow follows the pitch");

            // A click on the box grabs it; the pitch then follows the point looked at in the plane the pitch turns
            // in, also when looking down on the box from above. A second click lets go.
            assertTrue(click(p, box.add(3, 1.5, 0), box));
            Host.lookAt(p, box.add(0, 0.6, 0.6));
            Host.tick(2);
            assertEquals(45, CurrentTilt.pitch(sub));
            assertTrue(click(p, box.add(3, 1.5, 0), box));

            // A shift click on the box clears the tilt.
            MC.options.keyShift.setDown(true);
            assertTrue(click(p, box.add(3, 0, 0), box));
            assertFalse(CurrentTilt.isLocked(sub));
        } finally {
            MC.options.keyShift.setDown(false);
            Track.remove(sub);
            Host.player(o);
            Host.tick(1);
        }
    }
}
