/*
 * Client-side wrench handling for a sub-level's heading, driven by client ticks and use-item
 * clicks. While the main hand holds a wrench, each tick draws outline boxes and lines around every
 * locked head within 48 blocks. For the selected head, the tick also draws the arrow and the eight
 * ticks, and while grab mode is on it turns the look ray into a yaw that is sent and applied
 * locally every tick. The first click on a head selects it. Later clicks either set a tick's yaw
 * or flip grab mode, and a shift-click clears the heading. Outline keys from the last draw are
 * kept, so parts that are not redrawn are removed.
 */
package dev.garbetra.coasterfins.client;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.garbetra.coasterfins.logic.SubLevelWater;
import dev.garbetra.coasterfins.logic.current.CurrentHeading;
import dev.garbetra.coasterfins.logic.current.CurrentTilt;
import dev.garbetra.coasterfins.network.CurrentHeadingActionPayload;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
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
 * Client interaction for setting a pusher's heading with a
 * {@linkplain WrenchItem wrench}: a <i>compass of eight ticks</i> around
 * the locked head, plus a <b>front arrow</b> that can be grabbed to drag the
 * heading.
 *
 * <p>Clicking a tick sets that yaw. Otherwise, clicking near the arrow (or
 * anywhere else on the open head) toggles grab mode; while grabbing, the
 * heading follows the look ray.</p>
 *
 * <p>Shift-clicking clears the heading back to a normal thruster.</p>
 */
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class CurrentHeadingEditor {

    /**
     * Colours are ARGB with full alpha.
     */
    private static final int COL_BOX     = 0xFFFFCC44;
    private static final int COL_ARROW   = 0xFF66FF88;
    private static final int COL_TICK    = 0xFF88AACC;
    private static final int COL_OPEN    = 0xFFFFEE88;

    /**
     * The UUID of the sub-level whose compass is open, or null when none is.
     */
    private static UUID editing;
    /** Heading follows the look ray while set. */
    private static boolean grabbing;
    /** Last tick we acted on click, so a double-fired button can't toggle twice. */
    private static long lastClickTick;

    /**
     * These hold the outline keys drawn on the previous pass and the current one; `end()` removes
     * any key that was not redrawn.
     */
    private static final List<Object> LAST_KEYS = new ArrayList<>();
    private static final List<Object> CUR_KEYS = new ArrayList<>();

    private CurrentHeadingEditor() {}

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Dropping out here also clears the selection and every outline.
        if (player == null || mc.level == null || mc.isPaused()) {
            close();
            return;
        }
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof WrenchItem)) {
            close();
            return;
        }
        try {
            // While grabbing, one yaw packet goes out on every unpaused tick.
            if (grabbing && editing != null) {
                SubLevel sub = sub(mc, editing);
                if (sub != null) {
                    int yaw = CurrentHeading.yawFromDrag(sub, dragPoint(player, sub));
                    PacketDistributor.sendToServer(CurrentHeadingActionPayload.yaw(editing, yaw));
                    CurrentHeading.putClient(editing, yaw);
                } else {
                    // If the sub-level is gone, grab mode stops but the selection stays.
                    grabbing = false;
                }
            }
            draw(mc, player);
        } catch (Exception ignored) {
            // Any failure while dragging or drawing closes the editor instead of retrying each
            // tick.
            close();
        }
    }

    @SubscribeEvent
    static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !event.isUseItem()) {
            return;
        }
        if (!(player.getMainHandItem().getItem() instanceof WrenchItem)) {
            return;
        }
        // When `CurrentTilt.preferBox` returns true, the click is left untouched for that handler.
        if (CurrentTilt.preferBox(mc.level, player)) {
            return;
        }
        SubLevel hit = CurrentHeading.boxTarget(mc.level, player);
        // A click on nothing stops grabbing but keeps the selection.
        if (hit == null) {
            grabbing = false;
            return;
        }
        UUID id = hit.getUniqueId();
        // The shift-clear runs before the same-tick check, so it is never deduplicated.
        if (player.isShiftKeyDown()) {
            PacketDistributor.sendToServer(CurrentHeadingActionPayload.clear(id));
            CurrentHeading.removeClient(id);
            if (id.equals(editing)) {
                editing = null;
                grabbing = false;
            }
            event.setCanceled(true);
            event.setSwingHand(true);
            return;
        }

        // A second trigger within the same game tick is cancelled without doing anything.
        long tick = mc.level.getGameTime();
        if (tick == lastClickTick) {
            event.setCanceled(true);
            return;
        }
        lastClickTick = tick;

        // The tick hit is checked first, so it wins over the arrow. Every other click on the open
        // head flips grab mode, whether it is near the arrow or not.
        if (id.equals(editing)) {
            Integer tickYaw = CurrentHeading.tickHit(mc.level, player, hit);
            if (tickYaw != null) {
                PacketDistributor.sendToServer(CurrentHeadingActionPayload.yaw(id, tickYaw));
                CurrentHeading.putClient(id, tickYaw);
                grabbing = false;
            } else if (arrowHit(player, hit)) {
                grabbing = !grabbing;          // near-arrow ray: toggle grab
            } else if (grabbing) {
                grabbing = false;
            } else {
                grabbing = true;
            }
        } else {
            // The first click on a different head only selects it and never starts a drag.
            editing = id;
            grabbing = false;
        }
        // Cancelling keeps the wrench's own use from running.
        event.setCanceled(true);
        event.setSwingHand(true);
    }

    // ---------------------------------------------------------------- draw

    private static void draw(Minecraft mc, LocalPlayer player) {
        ClientSubLevelContainer container = SubLevelContainer.getContainer(mc.level);
        if (container == null) {
            clear();
            return;
        }
        Outliner out = Outliner.getInstance();
        CUR_KEYS.clear();

        Vec3 cam = player.position();
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved()) {
                continue;
            }
            if (!CurrentHeading.isLocked(sub)) continue;
            Vec3 c = SubLevelWater.worldCenter(sub);
            // Distance is measured from the player's feet position, not the eye.
            if (c == null || c.distanceToSqr(cam) > 48 * 48) continue;
            UUID id = sub.getUniqueId();
            boolean open = id.equals(editing);
            // The open head's box is slightly larger (0.24 against 0.20) and uses a different
            // colour.
            showBox(out, key(id, "box"), c, open ? 0.24 : 0.20, open ? COL_OPEN : COL_BOX);
            if (!open) continue;

            Vec3 front = CurrentHeading.frontWorld(sub);   // arrow reflects CURRENT stored yaw
            if (front.lengthSqr() > 1.0E-12) {               // dead heading -> just the compass
                Vec3 tip = c.add(front.scale(1.45));
                                // `side` is `front` turned 90° in the horizontal plane; the
                                // arrowhead barbs sit 0.30 back from the tip and 0.18 to either
                                // side.
                                Vec3 side = new Vec3(-front.z, 0, front.x);
                                showLine(out, key(id, "shaft"), c, tip, COL_ARROW);
                                showBox(out, key(id, "tip"), tip, 0.13, COL_ARROW);
                                showLine(out, key(id, "head0"), tip, tip.subtract(front.scale(0.30)).add(side.scale(0.18)), COL_ARROW);
                                showLine(out, key(id, "head1"), tip, tip.subtract(front.scale(0.30)).subtract(side.scale(0.18)), COL_ARROW);
            }

            // compact compass: eight small ticks
            for (int i = 0; i < 8; i++) {
                // The ticks sit at yaws 0, 45, …, 315, each 0.90 from the centre.
                Vec3 dir = CurrentHeading.frontWorldAt(sub, i * 45);
                if (dir.lengthSqr() < 1.0E-12) continue;
                showBox(out, key(id, "t" + i), c.add(dir.scale(0.90)), 0.09, COL_TICK);
            }
        }
        end(out);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Where the dragged arrow points: where the look ray crosses the horizontal
     * plane at the head's height, or, when that crossing is too close, too far
     * or missing, a point straight ahead at the head's height and distance.
     */
    private static Vec3 dragPoint(LocalPlayer player, SubLevel sub) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 center = SubLevelWater.worldCenter(sub);
        // Without a centre or a look direction, the drag point is just 6 blocks ahead of the eye.
        if (center == null || look.lengthSqr() < 1.0E-12) {
            return eye.add(look.scale(6.0));
        }
        // plane at the head's height
        if (Math.abs(look.y) > 0.04) {
            // `t` is the distance along the look ray to the head's height. For example, an eye 3
            // above the centre with look.y = -0.5 gives t = 6, which is accepted. Near-level rays,
            // where |look.y| ≤ 0.04, skip this step.
            double t = (center.y - eye.y) / look.y;
            if (t > 0.2 && t < 16.0) return eye.add(look.scale(t));
        }
        // fallback: straight out at the head's distance and height
        double t = 4.0;
        Vec3 flat = new Vec3(look.x, 0, look.z);
        if (flat.lengthSqr() > 1.0E-8) {
            // The horizontal distance to the head is clamped to 1.5..10. The final point keeps the
            // look's x/z scaled by that value and takes the head's y.
            t = Math.max(1.5, Math.min(10.0, center.subtract(eye).horizontalDistance()));
        }
        return new Vec3(eye.x + look.x * t, center.y, eye.z + look.z * t);
    }

    private static boolean arrowHit(LocalPlayer player, SubLevel sub) {
        Vec3 c = SubLevelWater.worldCenter(sub);
        Vec3 front = CurrentHeading.frontWorld(sub);
        if (c == null || front.lengthSqr() < 1.0E-12) return false;
        // Check both the arrow body and the visible tip.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        if (look.lengthSqr() < 1.0E-12) return false;
        look = look.normalize();
        Vec3 tip = c.add(front.scale(1.45));
        // The tip accepts rays within 0.60. The second test point is 55% along the 1.45 shaft
        // (0.7975) with a 0.45 radius.
        return CurrentHeading.rayDist(eye, look, tip) < 0.60
            || CurrentHeading.rayDist(eye, look, c.add(front.scale(0.7975))) < 0.45;
    }

    private static SubLevel sub(Minecraft mc, UUID id) {
        ClientSubLevelContainer container = SubLevelContainer.getContainer(mc.level);
        return container == null ? null : container.getSubLevel(id);
    }

    private static void showBox(Outliner out, Object key, Vec3 p, double r, int color) {
        CUR_KEYS.add(key);
        // The box is a cube of half-size r around p.
        out.showAABB(key, new AABB(p.x - r, p.y - r, p.z - r, p.x + r, p.y + r, p.z + r)).colored(color);
    }

    private static void showLine(Outliner out, Object key, Vec3 a, Vec3 b, int color) {
        CUR_KEYS.add(key);
        out.showLine(key, a, b).colored(color).lineWidth(0.0625f);
    }

    private static void end(Outliner out) {
        // `contains` is a linear scan, which suits the small per-frame key lists.
        for (Object k : LAST_KEYS) {
            if (!CUR_KEYS.contains(k)) {
                try {
                    out.remove(k);
                } catch (Exception ignored) {
                    // removal is best-effort
                }
            }
        }
        LAST_KEYS.clear();
        LAST_KEYS.addAll(CUR_KEYS);
        CUR_KEYS.clear();
    }

    /**
     * With an empty current list, `end()` removes every outline drawn last time.
     */
    private static void clear() {
        CUR_KEYS.clear();
        end(Outliner.getInstance());
    }

    private static void close() {
        editing = null;
        grabbing = false;
        clear();
    }

    private static Object key(UUID id, String part) {
        // Keys are stable per sub-level and part, so each tick updates the same outline instead of
        // adding a new one.
        return "coasterfins_hdg_" + id + "_" + part;
    }
}
