/*
 * Draws the client's mirror of the current graph as Outliner boxes and lines on every client tick
 * while an editing tool is in the main hand, and turns wrench right-clicks into drags that stream
 * action packets to the server. onClick picks the first hit among heading handles, marker bodies,
 * speed arrows and width bars, stores its id in one of four grab fields and clears the other
 * three; clicking the same thing again lets go. On each tick tickEditor reads whichever grab is
 * set, aims a point, sends the matching move, handle, speed or width packet, then redraws. Outline
 * keys are numbered per frame, and used and lastCount let end remove keys left over from the
 * previous frame.
 */
package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.logic.current.CurrentGraph;
import dev.garbetra.coasterfins.logic.current.CurrentMarker;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.logic.current.CurrentPick;
import dev.garbetra.coasterfins.logic.current.CurrentSegment;

import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client visuals + drags for the current tools. The server owns the graph;
 * we draw the client mirror and send granular packets as the player drags,
 * only while an editing tool is held.
 */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class CurrentPathEditor {

    /**
     * ARGB colours with alpha in the high byte; the ghost colours further down have a lower alpha
     * byte than the solid ones.
     */
    private static final int COL_MARKER = 0xFF44DDFF;
    private static final int COL_PATH   = 0xFF2277FF;
    private static final int COL_HANDLE = 0xFFFFCC44;
    private static final int COL_ARROW  = 0xFF66FF88;
    private static final int COL_WIDTH  = 0xFF88EEFF;
    private static final int COL_PENDING = 0xFFFFFF66;
    private static final int COL_HOVER   = 0xFFFFFFFF;
    private static final int COL_GHOST_MARKER = 0xAAEEFFFF;
    private static final int COL_GHOST_PATH   = 0xAA88FFAA;
    private static final int COL_GRAB = 0xFFFFEE44;

    private static final int COL_LIFT_MARKER = 0xFFFF9944;
    private static final int COL_LIFT_PATH   = 0xFFFF7722;
    private static final int COL_GHOST_LIFT  = 0xAAFFCC88;

    /**
     * At most one grab field is non-null, because onClick clears the other three whenever it sets
     * one; tickEditor tests them in the order marker, handle, arrow, width.
     */
    private static java.util.UUID grabHandle;  // heading handle drag
    private static java.util.UUID grabWidth;
    private static java.util.UUID grabArrow;
    private static java.util.UUID grabMarker; // marker-position drag

    /**
     * used counts the outline keys issued in the current frame; lastCount holds that count from
     * the previous end call, so keys from used up to lastCount minus one are stale.
     */
    private static int used, lastCount;

    /** True while the local player is holding any current editing tool. */
    public static boolean localPlayerEditing() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        net.minecraft.world.item.Item item = mc.player.getMainHandItem().getItem();
        // Same five item types as the tools check in onTick; the two lists must stay in step when
        // a tool is added.
        return item instanceof dev.garbetra.coasterfins.item.CurrentMarkerItem
                || item instanceof dev.garbetra.coasterfins.item.CurrentPathItem
                || item instanceof dev.garbetra.coasterfins.item.LiftMarkerItem
                || item instanceof dev.garbetra.coasterfins.item.LiftPathItem
                || item instanceof com.simibubi.create.content.equipment.wrench.WrenchItem;
    }

    private CurrentPathEditor() {}

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no player or level, or while paused, clear resets used to zero, so end removes
        // every key drawn last frame.
        if (player == null || mc.level == null || mc.isPaused()) { clear(); return; }

        ItemStack held = player.getMainHandItem();
        // Drop a queued marker when putting away the path tool.
        if (!(held.getItem() instanceof dev.garbetra.coasterfins.item.CurrentPathItem)
                && !(held.getItem() instanceof dev.garbetra.coasterfins.item.LiftPathItem))
            dev.garbetra.coasterfins.event.CurrentPathClickHandler.clearClientPending();

        boolean tools = held.getItem() instanceof dev.garbetra.coasterfins.item.CurrentMarkerItem
                || held.getItem() instanceof dev.garbetra.coasterfins.item.CurrentPathItem
                || held.getItem() instanceof dev.garbetra.coasterfins.item.LiftMarkerItem
                || held.getItem() instanceof dev.garbetra.coasterfins.item.LiftPathItem
                || held.getItem() instanceof com.simibubi.create.content.equipment.wrench.WrenchItem;
        // Switching to a non-tool ends any drag, so it does not resume when a tool is picked up
        // again, and removes all outlines.
        if (!tools) { releaseGrabs(); clear(); return; }

        // An exception from reading the mirror or picking ends the drags and removes the outlines
        // instead of propagating out of the tick handler.
        try { tickEditor(mc, player, held); }
        catch (Exception ignored) { releaseGrabs(); clear(); /* never crash the client reading the mirror */ }
    }

    private static void tickEditor(Minecraft mc, LocalPlayer player, ItemStack held) {
        CurrentGraph graph = CurrentPaths.clientGraph();
        boolean wrench = held.getItem() instanceof com.simibubi.create.content.equipment.wrench.WrenchItem;

        // Leaving the wrench releases any drag (marker, handle or field).
        if (!wrench) releaseGrabs();

        // An air-ok marker with no current segment attached follows the air aim; any other marker
        // snaps to the water surface. With no aimed point, nothing is sent this tick.
        if (grabMarker != null) {
            CurrentMarker gm = graph.marker(grabMarker);
            Vec3 p = (gm != null && gm.airOk && !graph.hasCurrentIncident(gm.id))
                    ? dev.garbetra.coasterfins.logic.current.CurrentPick.airPoint(player.level(), player)
                    : CurrentPick.waterPoint(player.level(), player);
            if (p != null) {
                // A null marker here means it is missing from the mirror; the move packet is still
                // sent with the grabbed id.
                if (gm != null) gm.pos = p;  // smooth locally; server broadcasts truth
                PacketDistributor.sendToServer(
                        dev.garbetra.coasterfins.network.CurrentGraphActionPayload.moveMarker(grabMarker, p));
            }
        } else if (grabHandle != null) {
            // A lift-only node is air-ok or touches a lift segment, and touches no current
            // segment; a null marker falls back to the water pick.
            CurrentMarker hm = graph.marker(grabHandle);
            // A lift-only node follows the look over AIR; everything on the
            // water rides the surface.
            boolean liftOnly = hm != null && (hm.airOk || graph.hasLiftIncident(hm.id))
                    && !graph.hasCurrentIncident(hm.id);
            Vec3 p = liftOnly
                    ? liftDragPoint(player)
                    : CurrentPick.waterPoint(player.level(), player);
            if (p != null) {
                PacketDistributor.sendToServer(
                        dev.garbetra.coasterfins.network.CurrentGraphActionPayload.dragHandle(grabHandle, p));
            }
        } else if (grabArrow != null) {
            // Speed comes from projecting the aim onto the unit tangent at the segment midpoint,
            // so only the pull along the flow counts.
            CurrentSegment seg = graph.segment(grabArrow);
            if (seg != null) {
                Vec3 mid = CurrentPick.midpoint(graph, seg);
                Vec3 tan = graph.tangentAt(seg, 0.5);
                // A near-zero tangent has no direction to normalize, so no speed is sent this
                // tick.
                if (tan.lengthSqr() > 1.0E-12) {
                    tan = tan.normalize();
                    double along = dragPoint(player).subtract(mid).dot(tan);
                    // Pull along the tangent maps to a speed from 0.5 up to 20.
                    double s = 0.5 + Mth.clamp((along - 0.5) / 2.6, 0.0, 1.0) * 19.5;
                    PacketDistributor.sendToServer(
                            dev.garbetra.coasterfins.network.CurrentGraphActionPayload.speed(seg.id, s));
                }
            }
        } else if (grabWidth != null) {
            CurrentSegment seg = graph.segment(grabWidth);
            if (seg != null) {
                Vec3 mid = CurrentPick.midpoint(graph, seg);
                Vec3 side = graph.sideAt(seg, 0.5);
                Vec3 p = dragPoint(player);
                // Width is the aim's distance from the midpoint along the side vector; the
                // absolute value lets either side of the path work, and the clamp keeps it between
                // 0.5 and 8.
                double w = Math.abs(p.subtract(mid).dot(side));
                w = Mth.clamp(w, 0.5, 8.0);
                PacketDistributor.sendToServer(
                        dev.garbetra.coasterfins.network.CurrentGraphActionPayload.width(seg.id, w));
            }
        }

        // Drawing runs on every tick while a tool is held, with or without a drag.
        draw(player);
    }

    // ---- interaction ------------------------------------------------------

    @SubscribeEvent
    static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // isUseItem limits this to the use key, which is right-click by default.
        if (player == null || mc.level == null || !event.isUseItem()) return;

        // Only the wrench grabs; everything else falls through to vanilla/click opener.
        if (!(player.getMainHandItem().getItem()
                instanceof com.simibubi.create.content.equipment.wrench.WrenchItem)) return;
        // Returning before any hit test leaves the current grab unchanged.
        if (player.isShiftKeyDown()) return;   // vanilla shift-click still opens/places

        // Captured before the hit tests so an empty click at the end can tell whether there was
        // anything to release.
        boolean grabbing = grabMarker != null || grabHandle != null
                || grabArrow != null || grabWidth != null;

        // Heading handles first, then marker bodies, then arrows and width bars.
        dev.garbetra.coasterfins.logic.current.CurrentPick.HandleHit hh =
                CurrentPick.handle(mc.level, player);
        if (hh != null) {
            // Clicking the handle already grabbed lets go; clicking another handle switches to it.
            grabHandle = hh.markerId().equals(grabHandle) ? null : hh.markerId();
            grabWidth = null; grabArrow = null; grabMarker = null;
            // Cancelling stops the item's own use action for this click; the hand swing still
            // plays as feedback.
            event.setCanceled(true);
            event.setSwingHand(true);
            return;
        }
        // Node body = marker drag.
        CurrentMarker marker = CurrentPick.marker(mc.level, player);
        if (marker != null) {
            // Same toggle as for handles: the grabbed marker is released, any other marker is
            // grabbed.
            grabMarker = marker.id.equals(grabMarker) ? null : marker.id;
            grabHandle = null; grabWidth = null; grabArrow = null;
            event.setCanceled(true);
            event.setSwingHand(true);
            return;
        }
        CurrentPick.ArrowHit ah = CurrentPick.arrow(mc.level, player);
        if (ah != null) {
            // The arrow grab drives the segment's speed in tickEditor.
            grabArrow = ah.segmentId().equals(grabArrow) ? null : ah.segmentId();
            grabHandle = null; grabWidth = null; grabMarker = null;
            event.setCanceled(true);
            event.setSwingHand(true);
            return;
        }
        CurrentPick.WidthHit wh = CurrentPick.width(mc.level, player);
        if (wh != null) {
            // The width grab drives the segment's width in tickEditor.
            grabWidth = wh.segmentId().equals(grabWidth) ? null : wh.segmentId();
            grabHandle = null; grabArrow = null; grabMarker = null;
            event.setCanceled(true);
            event.setSwingHand(true);
            return;
        }
        // Empty right-click releases any drag with the wrench.
        if (grabbing) {
            releaseGrabs();
            event.setCanceled(true);
            event.setSwingHand(true);
        }
    }

    private static void releaseGrabs() {
        grabHandle = null; grabWidth = null; grabArrow = null; grabMarker = null;
    }

    /** Where the player is dragging: the water they look at, else a point in space. */
    private static Vec3 dragPoint(LocalPlayer player) {
        // Falls back to a point 6 blocks along the look when no water is aimed at, so speed and
        // width drags keep working over land.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 water = CurrentPick.waterPoint(player.level(), player);
        if (water != null) return water;
        return eye.add(look.scale(6.0));
    }

    /** Air aim for a lift node: the picked air point, else a point at
     *  block interaction range along the look. */
    private static Vec3 liftDragPoint(LocalPlayer player) {
        Vec3 air = dev.garbetra.coasterfins.logic.current.CurrentPick.airPoint(player.level(), player);
        if (air != null) return air;
        // The fallback distance is the player's block interaction range rather than a fixed
        // number.
        return player.getEyePosition().add(
                player.getViewVector(1.0F).scale(player.blockInteractionRange()));
    }

    // ---- rendering --------------------------------------------------------

    private static void draw(LocalPlayer player) {
        CurrentGraph graph = CurrentPaths.clientGraph();
        // Headings are ensured before the marker loop reads hasHeading and the tips.
        graph.ensureHeadings();
        Outliner out = Outliner.getInstance();
        // Restarting at zero gives each drawn element the same key from frame to frame as long as
        // the graph's order holds.
        used = 0;

        ItemStack held = player.getMainHandItem();
        boolean holdingMarker = held.getItem() instanceof dev.garbetra.coasterfins.item.CurrentMarkerItem;
        boolean holdingLiftMarker = held.getItem() instanceof dev.garbetra.coasterfins.item.LiftMarkerItem;
        boolean holdingPath = held.getItem() instanceof dev.garbetra.coasterfins.item.CurrentPathItem
                || held.getItem() instanceof dev.garbetra.coasterfins.item.LiftPathItem;
        java.util.UUID pending = holdingPath
                ? dev.garbetra.coasterfins.event.CurrentPathClickHandler.clientPending() : null;
        // Drop a pending endpoint whose marker is gone (destroyed or cleared).
        if (pending != null && graph.marker(pending) == null) {
            dev.garbetra.coasterfins.event.CurrentPathClickHandler.clearClientPending();
            pending = null;
        }

        boolean holdingWrench = held.getItem() instanceof com.simibubi.create.content.equipment.wrench.WrenchItem;
        // The hover marker is only picked for the path tool and the wrench, the two tools that act
        // on existing markers.
        CurrentMarker hover = (holdingPath || holdingWrench)
                ? CurrentPick.marker(player.level(), player) : null;

        for (CurrentMarker m : graph.markers()) {
            // Colour priority is grabbed, pending, hovered, then lift or plain; the grabbed box is
            // also drawn larger, 0.28 instead of 0.22.
            int col = m.id.equals(grabMarker) ? COL_GRAB
                    : m.id.equals(pending) ? COL_PENDING
                    : hover != null && m.id.equals(hover.id) ? COL_HOVER
                    : m.airOk ? COL_LIFT_MARKER : COL_MARKER;
            showBox(out, m.pos, m.id.equals(grabMarker) ? 0.28 : 0.22, col);
            // A heading is drawn as a line from the minus tip to the plus tip with a small box at
            // each end.
            if (m.hasHeading()) {
                Vec3 tip = m.plusTip();
                Vec3 back = m.minusTip();
                showLine(out, back, tip, COL_HANDLE);
                showBox(out, tip, 0.12, COL_HANDLE);
                showBox(out, back, 0.12, COL_HANDLE);
            }
        }
        for (CurrentSegment s : graph.segments()) {
            CurrentMarker a = graph.marker(s.from);
            CurrentMarker b = graph.marker(s.to);
            // Segments whose end marker is missing from the mirror are skipped.
            if (a == null || b == null) continue;
            List<Vec3> pts = graph.sample(s);
            int pathCol = s.kind == dev.garbetra.coasterfins.logic.current.SegmentKind.LIFT
                    ? COL_LIFT_PATH : COL_PATH;
            // Consecutive sample points are joined; fewer than two samples draws no path line.
            for (int i = 1; i < pts.size(); i++) showLine(out, pts.get(i - 1), pts.get(i), pathCol);
            Vec3 mid = CurrentPick.midpoint(graph, s);
            Vec3 tan = graph.tangentAt(s, 0.5);
            Vec3 side = graph.sideAt(s, 0.5);
            double w = graph.widthAt(s, 0.5);
            // The width bar spans from mid plus side times w to mid minus side times w, so it is
            // 2w long.
            Vec3 wl = mid.add(side.scale(w));
            Vec3 wr = mid.subtract(side.scale(w));
            showLine(out, wl, wr, COL_WIDTH);
            showBox(out, wl, 0.1, COL_WIDTH);
            showBox(out, wr, 0.1, COL_WIDTH);
            // The arrow is skipped when the tangent is too short to normalize.
            if (tan.lengthSqr() > 1.0E-8) {
                tan = tan.normalize();
                // Arrow length follows cruiseSpeed; the head is two lines reaching 0.28 back along
                // the tangent and 0.18 to each side.
                double al = CurrentPick.arrowLength(s.cruiseSpeed);
                Vec3 tip = mid.add(tan.scale(al));
                showLine(out, mid, tip, COL_ARROW);
                showBox(out, tip, 0.11, COL_ARROW);
                showLine(out, tip, tip.subtract(tan.scale(0.28)).add(side.scale(0.18)), COL_ARROW);
                showLine(out, tip, tip.subtract(tan.scale(0.28)).subtract(side.scale(0.18)), COL_ARROW);
            }
        }

        if (holdingMarker)
            drawMarkerGhost(out, player, graph, false);
        if (holdingLiftMarker)
            drawMarkerGhost(out, player, graph, true);

        // The preview appears only when a pending endpoint exists and a different marker is
        // hovered.
        if (holdingPath && pending != null && hover != null && !hover.id.equals(pending)) {
            List<Vec3> ghost = graph.previewConnect(pending, hover.id);
            for (int i = 1; i < ghost.size(); i++)
                showLine(out, ghost.get(i - 1), ghost.get(i), COL_GHOST_PATH);
            if (ghost.size() >= 2) {
                // With 5 points the middle index is 2 and its neighbours are 1 and 3; with 2
                // points it is 1, and prev 0, next 1.
                Vec3 mid = ghost.get(ghost.size() / 2);
                // Ghost width tick: perpendicular at midpoint.
                Vec3 prev = ghost.get(Math.max(0, ghost.size() / 2 - 1));
                Vec3 next = ghost.get(Math.min(ghost.size() - 1, ghost.size() / 2 + 1));
                Vec3 tan = next.subtract(prev);
                if (tan.lengthSqr() > 1.0E-12) {
                    tan = tan.normalize();
                    // The cross with up gives a horizontal perpendicular; a vertical tangent
                    // yields zero, so the tick is skipped.
                    Vec3 side = tan.cross(new Vec3(0, 1, 0));
                    if (side.lengthSqr() > 1.0E-12) {
                        side = side.normalize();
                        // Fixed half-width, so the ghost tick is 4 blocks across.
                        double w = 2.0;
                        showLine(out, mid.add(side.scale(w)), mid.subtract(side.scale(w)), COL_GHOST_PATH);
                    }
                }
            }
        }

        // Removes any keys from last frame that this frame did not reuse.
        end(out);
    }

    private static void drawMarkerGhost(Outliner out, LocalPlayer player,
                                        CurrentGraph graph, boolean lift) {
        // Lift ghosts use the air pick and current ghosts the water pick; with no pick, nothing is
        // drawn.
        Vec3 at = lift
                ? dev.garbetra.coasterfins.logic.current.CurrentPick.airPoint(player.level(), player)
                : CurrentPick.waterPoint(player.level(), player);
        if (at == null) return;
        // Skip the ghost when it would land on an existing marker.
        CurrentMarker near = graph.nearestMarker(
                player.getEyePosition(), player.getViewVector(1.0F), 1.15);
        // 0.36 is 0.6 squared, so the ghost is hidden within 0.6 blocks of the nearest marker
        // found along the look.
        if (near != null && near.pos.distanceToSqr(at) < 0.36) return;
        int col = lift ? COL_GHOST_LIFT : COL_GHOST_MARKER;
        showBox(out, at, 0.22, col);
        showLine(out, at.add(0, 0.4, 0), at.subtract(0, 0.4, 0), col);
        showLine(out, at.add(0.4, 0, 0), at.subtract(0.4, 0, 0), col);
        showLine(out, at.add(0, 0, 0.4), at.subtract(0, 0, 0.4), col);
    }

    private static void showBox(Outliner out, Vec3 p, double r, int color) {
        // r is the half-size, so r = 0.22 draws a 0.44 cube centred on p; each call claims the
        // next key.
        out.showAABB(key(used++), new AABB(p.x - r, p.y - r, p.z - r, p.x + r, p.y + r, p.z + r)).colored(color);
    }

    private static void showLine(Outliner out, Vec3 a, Vec3 b, int color) {
        // Every line uses the same 1/16 width.
        out.showLine(key(used++), a, b).colored(color).lineWidth(1f / 16f);
    }

    private static void end(Outliner out) {
        // If the last frame used 40 keys and this one 30, keys 30 to 39 are removed; a failed
        // removal is ignored and the loop goes on.
        for (int i = used; i < lastCount; i++) {
            try { out.remove(key(i)); } catch (Exception ignored) {}
        }
        lastCount = used;
    }

    /**
     * Resetting used to zero first makes end remove every key drawn last frame.
     */
    private static void clear() { used = 0; end(Outliner.getInstance()); }

    /**
     * Index i always maps to the same key, which is what lets end find and remove the leftovers.
     */
    private static Object key(int i) { return "coasterfins_cur_" + i; }
}
