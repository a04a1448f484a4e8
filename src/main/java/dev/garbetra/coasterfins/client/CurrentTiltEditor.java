/*
 * lets a player holding a Create wrench open one locked sub-level's outlined box and set its tilt
 * pitch, either by clicking one of eight tick handles or by grabbing the arrow and steering it
 * with the view. onClick decides what each use-click means and sets the shared static editing id
 * and grabbing flag. While grabbing, onTick projects the view onto the tilt plane, turns that
 * point into a pitch, and sends it to the server while also storing it locally. Every tick draw
 * rebuilds the outlines, and end erases shapes that were not drawn again. Leaving the wrench,
 * pausing or any exception resets everything through close.
 */
package dev.garbetra.coasterfins.client;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.garbetra.coasterfins.logic.current.CurrentHeading;
import dev.garbetra.coasterfins.logic.current.CurrentTilt;
import dev.garbetra.coasterfins.network.CurrentTiltActionPayload;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

// client-side wrench editor for the current tilt of locked sub-levels
@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class CurrentTiltEditor {

    /**
     * packed ARGB colours with full alpha, used for closed boxes, the arrow, the tick handles and
     * the open box.
     */
    private static final int COL_BOX = 0xFF44DDFF;
    private static final int COL_ARROW = 0xFF88EEFF;
    private static final int COL_TICK = 0xFF6688AA;
    private static final int COL_OPEN = 0xFFAAFFFF;

    /**
     * uuid of the one sub-level whose box is open; null when none is open.
     */
    private static UUID editing;
    private static boolean grabbing;
    /**
     * game time of the last handled click, so a second trigger in the same tick is swallowed
     * instead of flipping grabbing back.
     */
    private static long lastClickTick;
    /**
     * keys drawn in the previous pass; CUR_KEYS collects this pass, and end compares the two.
     */
    private static final List<Object> LAST_KEYS = new ArrayList<>();
    private static final List<Object> CUR_KEYS = new ArrayList<>();

    private CurrentTiltEditor() {}

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || mc.isPaused()) {
            close();
            return;
        }
        ItemStack held = player.getMainHandItem();
        // switching away from the wrench closes the editor and erases its outlines.
        if (!(held.getItem() instanceof WrenchItem)) {
            close();
            return;
        }
        try {
            // while grabbing, a pitch is sent every tick even when it has not changed, and
            // putClient makes draw show it at once.
            if (grabbing && editing != null) {
                SubLevel sub = sub(mc, editing);
                if (sub != null) {
                    Vec3 drag = dragPoint(player, sub);
                    int pitch = CurrentTilt.pitchFromDrag(sub, drag);
                    PacketDistributor.sendToServer(CurrentTiltActionPayload.pitch(editing, pitch));
                    CurrentTilt.putClient(editing, pitch);
                } else {
                    // the grabbed sub-level is gone, so only the grab stops; editing keeps its id.
                    grabbing = false;
                }
            }
            draw(mc, player);
        } catch (Exception ignored) {
            close();
        }
    }

    @SubscribeEvent
    static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // only the use-item key counts.
        if (player == null || mc.level == null || !event.isUseItem()) return;
        if (!(player.getMainHandItem().getItem() instanceof WrenchItem)) return;
        // when preferBox says no, the event is left alone so the wrench's normal use goes ahead.
        if (!CurrentTilt.preferBox(mc.level, player)) return;
        SubLevel sub = CurrentTilt.boxTarget(mc.level, player);
        if (sub == null) {
            grabbing = false;
            return;
        }
        UUID id = sub.getUniqueId();
        // shift-click clears the tilt on server and client and closes the editor if that box was
        // open; it runs before the same-tick check.
        if (player.isShiftKeyDown()) {
            PacketDistributor.sendToServer(CurrentTiltActionPayload.clear(id));
            CurrentTilt.removeClient(id);
            if (id.equals(editing)) {
                editing = null;
                grabbing = false;
            }
            event.setCanceled(true);
            event.setSwingHand(true);
            return;
        }
        long tick = mc.level.getGameTime();
        if (tick == lastClickTick) {
            event.setCanceled(true);
            return;
        }
        lastClickTick = tick;
        // on the open box a tick handle wins, then the arrow toggles the grab, and any other click
        // flips it too, e.g. clicking the box body while not grabbing starts a grab.
        if (id.equals(editing)) {
            Integer tickPitch = CurrentTilt.tickHit(mc.level, player, sub);
            if (tickPitch != null) {
                PacketDistributor.sendToServer(CurrentTiltActionPayload.pitch(id, tickPitch));
                CurrentTilt.putClient(id, tickPitch);
                grabbing = false;
            } else if (arrowHit(player, sub)) {
                grabbing = !grabbing;
            } else if (grabbing) {
                grabbing = false;
            } else grabbing = true;
        } else {
            // clicking a different box opens it with the grab off, so dragging needs a second
            // click.
            editing = id;
            grabbing = false;
        }
        // cancelled with a swing so the wrench's own use does not also run.
        event.setCanceled(true);
        event.setSwingHand(true);
    }

    // outline locked sub-levels, plus tilt arrow and tick handles for the one being edited
    private static void draw(Minecraft mc, LocalPlayer player) {
        ClientSubLevelContainer container = SubLevelContainer.getContainer(mc.level);
        if (container == null) {
            // no container means every shape drawn last pass is removed.
            clear();
            return;
        }
        Outliner out = Outliner.getInstance();
        CUR_KEYS.clear();
        Vec3 cam = player.position();
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved() || !CurrentTilt.isLocked(sub)) continue;
            Vec3 c = CurrentTilt.boxPos(sub);
            // only boxes within 48 blocks are drawn (squared distance against 2304).
            if (c == null || c.distanceToSqr(cam) > 48.0 * 48.0) continue;
            UUID id = sub.getUniqueId();
            boolean open = id.equals(editing);
            // half sizes are 0.24 for the open box and 0.20 for closed ones.
            double h = open ? 0.6 * 0.4 : 0.40 * 0.5;
            showBox(out, key(id, "box"), c, h, open ? COL_OPEN : COL_BOX);
            if (!open) continue;

            Vec3 up = CurrentTilt.upWorld(sub);
            if (up.lengthSqr() > 1.0E-12) {
                double len = 1.35;
                Vec3 tip = c.add(up.scale(len));
                // side is a perpendicular for the arrowhead; crossing with z gives zero when up
                // lies along z, so x is used then.
                Vec3 side = up.cross(new Vec3(0, 0, 1));
                if (side.lengthSqr() < 1.0E-8) side = up.cross(new Vec3(1, 0, 0));
                side = side.normalize();
                showLine(out, key(id, "shaft"), c, tip, COL_ARROW);
                showBox(out, key(id, "tip"), tip, 0.13, COL_ARROW);
                // each head line runs 0.30 back along up and 0.18 to one side.
                showLine(out, key(id, "head0"), tip, tip.subtract(up.scale(0.30)).add(side.scale(0.18)), COL_ARROW);
                showLine(out, key(id, "head1"), tip, tip.subtract(up.scale(0.30)).subtract(side.scale(0.18)), COL_ARROW);
            }

            // eight handles at 0, 45, ... 315 degrees, each 0.85 from the centre.
            for (int i = 0; i < 8; i++) {
                Vec3 dir = CurrentTilt.upWorldAt(sub, i * 45);
                showBox(out, key(id, "t" + i), c.add(dir.scale(0.85)), 0.09, COL_TICK);
            }
        }
        // shapes of boxes that went out of range or were closed are erased here.
        end(out);
    }

    // intersect the view ray with the plane the pitch turns in (through the box, spanned by the
    // up vectors at pitch 0 and 90), falling back to a point along the ray
    private static Vec3 dragPoint(LocalPlayer player, SubLevel sub) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 center = CurrentTilt.boxPos(sub);
        if (center == null || look.lengthSqr() < 1.0E-12) return eye.add(look.scale(6.0));
        look = look.normalize();
        // the plane normal is the cross of the up vectors at pitch 0 and 90.
        Vec3 n = CurrentTilt.upWorldAt(sub, 0).cross(CurrentTilt.upWorldAt(sub, 90));
        double denom = look.dot(n);
        // rays nearly parallel to the plane are skipped, and hits must lie 0.2 to 16 blocks ahead.
        if (Math.abs(denom) > 0.04) {
            double t = center.subtract(eye).dot(n) / denom;
            if (t > 0.2 && t < 16.0) return eye.add(look.scale(t));
        }
        // fallback distance is clamped to 1.5..10, e.g. a box 20 blocks away gives a point 10
        // along the ray.
        double dist = Math.max(1.5, Math.min(10.0, center.distanceTo(eye)));
        return eye.add(look.scale(dist));
    }

    // true when the view ray passes near the arrow tip or the middle of its shaft
    private static boolean arrowHit(LocalPlayer player, SubLevel sub) {
        Vec3 c = CurrentTilt.boxPos(sub);
        Vec3 up = CurrentTilt.upWorld(sub);
        if (c == null || up.lengthSqr() < 1.0E-12) return false;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        if (look.lengthSqr() < 1.0E-12) return false;
        look = look.normalize();
        Vec3 tip = c.add(up.scale(1.35));
        // the tip accepts rays within 0.6, and the second point, 0.7425 along up (0.55 of the 1.35
        // shaft), accepts rays within 0.45.
        return CurrentHeading.rayDist(eye, look, tip) < 0.6
                || CurrentHeading.rayDist(eye, look, c.add(up.scale(0.7425000000000002))) < 0.45;
    }

    /**
     * null when the level has no sub-level container.
     */
    private static SubLevel sub(Minecraft mc, UUID id) {
        ClientSubLevelContainer container = SubLevelContainer.getContainer(mc.level);
        return container == null ? null : container.getSubLevel(id);
    }

    /**
     * draws a cube of half size r around p and records its key so end keeps it.
     */
    private static void showBox(Outliner out, Object key, Vec3 p, double r, int color) {
        CUR_KEYS.add(key);
        out.showAABB(key, new AABB(p.x - r, p.y - r, p.z - r, p.x + r, p.y + r, p.z + r)).colored(color);
    }

    private static void showLine(Outliner out, Object key, Vec3 a, Vec3 b, int color) {
        CUR_KEYS.add(key);
        out.showLine(key, a, b).colored(color).lineWidth(1f / 16f);
    }

    private static void end(Outliner out) {
        // keys from last pass that were not drawn again are removed; failures while removing are
        // ignored.
        for (Object k : LAST_KEYS) if (!CUR_KEYS.contains(k)) {
            try { out.remove(k); } catch (Exception ignored) { }
        }
        LAST_KEYS.clear();
        LAST_KEYS.addAll(CUR_KEYS);
        CUR_KEYS.clear();
    }

    /**
     * emptying CUR_KEYS first makes end remove every key drawn last pass.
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

    /**
     * one string per shape and sub-level, so the same shape reuses its key each tick and different
     * sub-levels never collide.
     */
    private static Object key(UUID id, String part) {
        return "coasterfins_tlt_" + id + "_" + part;
    }
}
