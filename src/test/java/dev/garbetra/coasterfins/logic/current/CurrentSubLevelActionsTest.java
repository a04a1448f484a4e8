/*
 * Checks the per-body current settings a client edits by sending payloads that name a sub-level by
 * its unique id: heading yaw, tilt pitch and buoyancy. Heading and tilt are switched on by tagging
 * the body with the matching item through tag, which right-clicks a block of the body's plot, and
 * are switched off with a clear payload. Results are read back through CurrentHeading, CurrentTilt
 * and CurrentBuoyancy. Each test makes a body two blocks north of o's centre and removes it in
 * finally.
 */
package dev.garbetra.coasterfins.logic.current;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.network.CurrentBuoyancyActionPayload;
import dev.garbetra.coasterfins.network.CurrentHeadingActionPayload;
import dev.garbetra.coasterfins.network.CurrentTiltActionPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Heading, tilt and buoyancy edits a client sends for a nearby sub-level. */
class CurrentSubLevelActionsTest {

    @Test
    void headingLockTurnsInFortyFiveDegreeStepsOnlyWhenLockedAndInReach() {
        ServerLevel level = Host.level();
        BlockPos o = Host.freshPos();
        ServerSubLevel sub = Track.body(new Vec3(o.getX() + 0.5, o.getY() + 0.5, o.getZ() - 1.5));
        ServerPlayer p = Host.player(o);
        try {
            // Yaw edits on an unlocked body do nothing.
            PacketDistributor.sendToServer(CurrentHeadingActionPayload.yaw(sub.getUniqueId(), 90));
            // The yaw edit sent before tagging did not lock the body.
            assertFalse(CurrentHeading.isLocked(sub));

            tag(p, sub, CFItems.CURRENT_HEADING.get());
            assertEquals("message.coasterfins.current.heading_on", Host.lastMessageKey(p));
            assertTrue(CurrentHeading.isLocked(sub));
            PacketDistributor.sendToServer(CurrentHeadingActionPayload.yaw(sub.getUniqueId(), 100));
            // The yaw snaps to 45-degree steps: 100 becomes 90, and -30 becomes -45, which is
            // stored as 315.
            assertEquals(90, CurrentHeading.yaw(sub));
            PacketDistributor.sendToServer(CurrentHeadingActionPayload.yaw(sub.getUniqueId(), -30));
            assertEquals(315, CurrentHeading.yaw(sub));

            // From more than 24 blocks away the edit is refused.
            p.moveTo(o.getX() + 30.5, o.getY(), o.getZ() + 0.5);
            PacketDistributor.sendToServer(CurrentHeadingActionPayload.yaw(sub.getUniqueId(), 180));
            PacketDistributor.sendToServer(CurrentHeadingActionPayload.clear(sub.getUniqueId()));
            assertEquals(315, CurrentHeading.yaw(sub));

            // Back at o, a clear unlocks the body and shows the off message to the player.
            Host.player(o);
            PacketDistributor.sendToServer(CurrentHeadingActionPayload.clear(sub.getUniqueId()));
            assertFalse(CurrentHeading.isLocked(sub));
            assertEquals("message.coasterfins.current.heading_off", Host.lastMessageKey(p));
        } finally {
            Track.remove(sub);
            Host.player(o);
        }
    }

    @Test
    void tiltLockTakesPitchAndClears() {
        ServerLevel level = Host.level();
        BlockPos o = Host.freshPos();
        ServerSubLevel sub = Track.body(new Vec3(o.getX() + 0.5, o.getY() + 0.5, o.getZ() - 1.5));
        ServerPlayer p = Host.player(o);
        try {
            tag(p, sub, CFItems.CURRENT_TILT.get());
            assertEquals("message.coasterfins.current.tilt_on", Host.lastMessageKey(p));
            PacketDistributor.sendToServer(CurrentTiltActionPayload.pitch(sub.getUniqueId(), 50));
            // A pitch of 50 is stored as 45.
            assertEquals(45, CurrentTilt.pitch(sub));
            PacketDistributor.sendToServer(CurrentTiltActionPayload.clear(sub.getUniqueId()));
            assertFalse(CurrentTilt.isLocked(sub));
            assertEquals("message.coasterfins.current.tilt_off", Host.lastMessageKey(p));
            // Once cleared, pitch edits do not lock it again.
            PacketDistributor.sendToServer(CurrentTiltActionPayload.pitch(sub.getUniqueId(), 90));
            assertFalse(CurrentTilt.isLocked(sub));
        } finally {
            Track.remove(sub);
            Host.player(o);
        }
    }

    @Test
    void buoyancyIsStoredOnTheBodyAndKeepsOtherUserData() {
        ServerLevel level = Host.level();
        BlockPos o = Host.freshPos();
        ServerSubLevel sub = Track.body(new Vec3(o.getX() + 0.5, o.getY() + 0.5, o.getZ() - 1.5));
        Host.player(o);
        try {
            assertFalse(CurrentBuoyancy.isOn(sub));
            // A heading lock is set first so the test can show that the buoyancy edits leave other
            // data on the body in place.
            CurrentHeading.lock(sub, 0);
            // The payload carries the body id, the on flag and the strength; the strength is kept
            // even when buoyancy is switched off.
            PacketDistributor.sendToServer(new CurrentBuoyancyActionPayload(sub.getUniqueId(), true, 80));
            assertTrue(CurrentBuoyancy.isOn(sub));
            assertEquals(80, CurrentBuoyancy.strength(sub));
            assertTrue(CurrentHeading.isLocked(sub));
            PacketDistributor.sendToServer(new CurrentBuoyancyActionPayload(sub.getUniqueId(), false, 20));
            assertFalse(CurrentBuoyancy.isOn(sub));
            assertEquals(20, CurrentBuoyancy.strength(sub));
        } finally {
            Track.remove(sub);
        }
    }

    /** Right-click a block of the body's plot with the item, as the game posts it. */
    private static void tag(ServerPlayer p, ServerSubLevel sub, ItemLike item) {
        Host.tick(1); // the click handlers take one tag per player per tick
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Clicks the top face of the plot's centre block, which belongs to the body, then empties
        // the hand so later steps hold nothing.
        Host.useOn(p, sub.getPlot().getCenterBlock(), Direction.UP, InteractionHand.MAIN_HAND);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

}
