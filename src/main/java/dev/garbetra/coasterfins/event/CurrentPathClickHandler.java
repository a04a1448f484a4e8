/*
 * Routes main-hand right-clicks with the current or lift marker items, the current or lift path
 * items, or a wrench into marker placement, two-click linking of markers into segments, and wrench
 * delete or reverse actions on the shared current graph. Block and item right-click events both go
 * through handle, and a true result cancels the event with SUCCESS. Linking keeps the first chosen
 * marker per player in PENDING on the server and in clientPending on the client. The second click
 * on another marker connects the two. Per-tick maps make sure a click that fires both events acts
 * only once.
 */
package dev.garbetra.coasterfins.event;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.garbetra.coasterfins.item.CurrentMarkerItem;
import dev.garbetra.coasterfins.item.CurrentPathItem;
import dev.garbetra.coasterfins.item.LiftMarkerItem;
import dev.garbetra.coasterfins.item.LiftPathItem;
import dev.garbetra.coasterfins.logic.current.CurrentGraph;
import dev.garbetra.coasterfins.logic.current.CurrentMarker;
import dev.garbetra.coasterfins.logic.current.CurrentPaths;
import dev.garbetra.coasterfins.logic.current.CurrentPick;
import dev.garbetra.coasterfins.logic.current.CurrentSegment;
import dev.garbetra.coasterfins.logic.current.SegmentKind;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class CurrentPathClickHandler {

    /** First selected marker per player */
    private static final Map<UUID, UUID> PENDING = new ConcurrentHashMap<>();
    /** Debounce: gameTime we last placed from this player (one place per tick). */
    private static final Map<UUID, Long> PLACE_TICK = new ConcurrentHashMap<>();
    /** Debounce: gameTime of the last path link or wrench flip from this player (one per tick). */
    private static final Map<UUID, Long> ACTION_TICK = new ConcurrentHashMap<>();

    /** Client-only mirror of the pending marker. */
    private static UUID clientPending;

    public static UUID clientPending() {
        return clientPending;
    }

    public static void clearClientPending() {
        clientPending = null;
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs on the server only, and drops the half-made link as soon as neither path item is in
        // the main hand, so switching items abandons the selection; clientPending is not touched
        // here.
        Player player = event.getEntity();
        if (player.level().isClientSide)
            return;
        Item main = player.getMainHandItem().getItem();
        if (!(main instanceof CurrentPathItem) && !(main instanceof LiftPathItem))
            PENDING.remove(player.getUUID());
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // A true result from handle means the click was used, and consume then cancels the event.
        if (handle(event.getEntity(), event.getHand(), event.getLevel()))
            consume(event);
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (handle(event.getEntity(), event.getHand(), event.getLevel()))
            consume(event);
    }

    private static boolean handle(Player player, InteractionHand hand, Level level) {
        // Off-hand clicks are ignored. The item checks run in order, and a false result from any
        // branch leaves the event uncancelled so normal item or block use goes ahead.
        if (hand != InteractionHand.MAIN_HAND)
            return false;

        ItemStack stack = player.getMainHandItem();
        Item item = stack.getItem();
        if (item instanceof CurrentMarkerItem) {
            return placeMarker(player, level, false);
        }
        if (item instanceof LiftMarkerItem) {
            return placeMarker(player, level, true);
        }
        if (item instanceof CurrentPathItem) {
            return connect(player, level, SegmentKind.CURRENT);
        }
        if (item instanceof LiftPathItem) {
            return connect(player, level, SegmentKind.LIFT);
        }
        if (item instanceof WrenchItem)
            return wrench(player, level);
        return false;
    }

    /** airOk=false: water markers. airOk=true: lift markers in open space. */
    private static boolean placeMarker(Player player, Level level, boolean airOk) {
        // A null point means no valid spot: air space for lift markers, water for current markers.
        // The click is still consumed, and the server sends a hint message.
        Vec3 pos = airOk ? CurrentPick.airPoint(level, player) : CurrentPick.waterPoint(level, player);
        if (pos == null) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable(
                        airOk ? "message.coasterfins.lift.need_space" : "message.coasterfins.current.need_water"), true);
            }
            return true;
        }
        // When a marker found along the player's view lies within 0.6 blocks of the new point
        // (0.36 is 0.6 squared), the click is consumed without placing, so repeated clicks do not
        // stack markers.
        CurrentMarker near = CurrentPaths.of(level).nearestMarker(player.getEyePosition(),
                player.getViewVector(1F), 1.15);
        if (near != null && near.pos.distanceToSqr(pos) < 0.36)
            return true;

        // The client returns true without placing so both sides consume the click, and only the
        // server adds the marker.
        if (!level.isClientSide && level instanceof ServerLevel sl) {
            long now = sl.getGameTime();
            // put returns the previous tick, so a matching value means the second event of the
            // same click. For example, the block event at tick 500 stores 500, and the item event
            // at tick 500 then sees 500 and stops.
            Long last = PLACE_TICK.put(player.getUUID(), now);
            if (last != null && last == now)
                return true;
            CurrentPaths.addMarker(sl, pos, airOk);
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable(
                        airOk ? "message.coasterfins.lift.marker_set" : "message.coasterfins.current.marker_set"), true);
            }
        }
        return true;
    }

    private static boolean connect(Player player, Level level, SegmentKind kind) {
        CurrentMarker hit = CurrentPick.marker(level, player);
        // No marker under the cursor returns false, so the click is not consumed.
        if (hit == null)
            return false;

        // The block and item events of one click share a game tick, so only the first is handled.
        if (!level.isClientSide) {
            long now = level.getGameTime();
            Long last = ACTION_TICK.put(player.getUUID(), now);
            if (last != null && last == now)
                return true;
        }

        UUID pending = level.isClientSide ? clientPending : PENDING.get(player.getUUID());
        // A selection whose marker has since been deleted is treated as no selection and is
        // cleared on that side.
        if (pending != null && CurrentPaths.of(level).marker(pending) == null) {
            pending = null;
            if (level.isClientSide)
                clientPending = null;
            else
                PENDING.remove(player.getUUID());
        }

        if (pending == null) {
            if (level.isClientSide) {
                clientPending = hit.id;
            } else {
                PENDING.put(player.getUUID(), hit.id);
                if (player instanceof ServerPlayer sp) {
                    sp.displayClientMessage(Component.translatable("message.coasterfins.current.start_set"), true);
                }
            }
            return true;
        }

        // Clicking the already selected marker again keeps the selection and does nothing.
        if (pending.equals(hit.id))
            return true;

        // The client only clears its mirror, and the server does the actual linking.
        if (level.isClientSide) {
            clientPending = null;
            return true;
        }
        if (level instanceof ServerLevel sl) {
            // The pending start is removed before the checks, so a kind conflict or a failed
            // connect also resets the selection.
            PENDING.remove(player.getUUID());
            CurrentSegment existing = CurrentPaths.of(sl).linkBetween(pending, hit.id);
            // An existing link between the two markers of the other kind blocks the connect. A
            // link of the same kind goes on to CurrentPaths.connect.
            if (existing != null && existing.kind != kind) {
                if (player instanceof ServerPlayer sp) {
                    sp.displayClientMessage(Component.translatable("message.coasterfins.current.kind_conflict"), true);
                }
                return true;
            }
            CurrentSegment seg = CurrentPaths.connect(sl, pending, hit.id, kind);
            if (player instanceof ServerPlayer sp) {
                // A null segment from connect is reported with the need_marker message, and a
                // non-null one with the message for its kind.
                String key = seg == null ? "message.coasterfins.current.need_marker"
                        : (kind == SegmentKind.LIFT ? "message.coasterfins.lift.connected" : "message.coasterfins.current.connected");
                sp.displayClientMessage(Component.translatable(key), true);
            }
        }
        return true;
    }

    private static boolean wrench(Player player, Level level) {
        CurrentGraph graph = CurrentPaths.of(level);
        // With no markers or segments, the wrench keeps its normal behaviour.
        if (graph.isEmpty())
            return false;
        CurrentMarker marker = CurrentPick.marker(level, player);
        CurrentGraph.Hit hit = CurrentPick.segment(level, player, 1.35);

        // Shift deletes, preferring a targeted marker over a targeted segment; with neither
        // targeted it returns false.
        if (player.isShiftKeyDown()) {
            if (marker != null) {
                if (!level.isClientSide && level instanceof ServerLevel sl) {
                    CurrentPaths.deleteMarker(sl, marker.id);
                    if (player instanceof ServerPlayer sp) {
                        sp.displayClientMessage(Component.translatable("message.coasterfins.current.deleted"), true);
                    }
                }
                return true;
            }
            if (hit != null) {
                if (!level.isClientSide && level instanceof ServerLevel sl) {
                    CurrentPaths.deleteSegment(sl, hit.segment().id);
                    if (player instanceof ServerPlayer sp) {
                        sp.displayClientMessage(Component.translatable("message.coasterfins.current.deleted"), true);
                    }
                }
                return true;
            }
            return false;
        }

        // Handle / arrow / width gizmos get priority over a plain wrench flip
        if (CurrentPick.handle(level, player) != null
                || CurrentPick.arrow(level, player) != null
                || CurrentPick.width(level, player) != null)
            return true;

        // A non-shift click on a marker is consumed but changes nothing.
        if (marker != null)
            return true;
        if (hit == null)
            return false;

        if (!level.isClientSide && level instanceof ServerLevel sl) {
            // One click can fire both the block and the item event in the same game tick; only
            // the first flips.
            long now = sl.getGameTime();
            Long last = ACTION_TICK.put(player.getUUID(), now);
            if (last != null && last == now)
                return true;
            // The segment is looked up again by id in the server graph before flipping its
            // reversed flag, and the graph is then flagged through dirty.
            CurrentSegment seg = CurrentPaths.of(sl).segment(hit.segment().id);
            if (seg != null) {
                seg.reversed = !seg.reversed;
                CurrentPaths.dirty(sl);
                if (player instanceof ServerPlayer sp) {
                    sp.displayClientMessage(Component.translatable("message.coasterfins.current.reversed"), true);
                }
            }
        }
        return true;
    }

    /**
     * Cancels whichever right-click event it receives with a SUCCESS result; other event types are
     * left unchanged.
     */
    private static void consume(PlayerInteractEvent event) {
        if (event instanceof PlayerInteractEvent.RightClickBlock blockEvent) {
            blockEvent.setCanceled(true);
            blockEvent.setCancellationResult(InteractionResult.SUCCESS);
        } else if (event instanceof PlayerInteractEvent.RightClickItem itemEvent) {
            itemEvent.setCanceled(true);
            itemEvent.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
