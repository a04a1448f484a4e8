/*
 * Runs a client-side minigame in which the player, after using a cup on a dispenser block, is
 * flown to a fixed spot in front of it and drags a cup with the free cursor under its taps to fill
 * it. start records the cup contents and the player's pose. Each client tick then pins the player,
 * reads the left button and Escape, and adds fill while the cup sits under a tap. Each frame
 * projects the cursor onto a plane in front of the block to steer the cup, then draws it. All
 * state lives in static fields shared by the event handlers until stop restores the player and
 * syncs the result.
 */
package dev.garbetra.coasterfins.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.garbetra.coasterfins.CoasterFins;
import dev.garbetra.coasterfins.block.DrinkDispenserBlock;
import dev.garbetra.coasterfins.item.DrinkCupItem;
import dev.garbetra.coasterfins.logic.DrinkType;
import dev.garbetra.coasterfins.network.FillCupPayload;
import dev.garbetra.coasterfins.registry.CFItems;

import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "coasterfins", value = Dist.CLIENT)
public final class DrinkFillSession {
    /**
     * Standalone model drawn both as the stacked liquid inside the cup and as the pour stream,
     * tinted per drink.
     */
    static final ModelResourceLocation LIQUID_MODEL = ModelResourceLocation.standalone(CoasterFins.id("item/drink_liquid"));
    /**
     * Length of the fly-in to the stand point in ticks; onCamera divides by it too, so camera and
     * body arrive together.
     */
    private static final int FLY_TICKS = 12;
    private static final float CUP_SCALE = 0.52F;
    /** Height of the cup rim above the cup's origin. */
    private static final float RIM_FROM_CENTER = 0.110499986F;
    /**
     * Distance in blocks from the block centre along its facing to the vertical plane the cursor
     * is projected onto.
     */
    private static final double PLANE_OUT = 0.58;
    /**
     * Math.round(1.45F) is 1, so each pouring tick adds exactly one unit.
     */
    private static final float FILL_PER_TICK = 1.45F;
    /**
     * Layer count for a cup at fill 100; drawTaperedLiquid scales it by the fill fraction.
     */
    private static final int LIQUID_LAYERS = 8;

    private static boolean active;
    private static BlockPos pos;
    private static InteractionHand hand;
    private static Direction facing;
    private static int fill;
    private static DrinkType drink;
    /**
     * Poured amount per tap, indexed like DrinkType.TAPS; DrinkType.majority turns it into the
     * drink shown and sent.
     */
    private static final int[] weights = new int[DrinkType.TAPS.length];
    private static boolean pouring;
    private static int pourTicks;
    private static int flyTick;
    /**
     * Last fill and drink sent to the server; -1 differs from any non-negative fill, so the first
     * unforced send in a session goes out.
     */
    private static int sentFill = -1;
    private static DrinkType sentDrink;

    /**
     * Pose at session start, the origin of the position and camera fly-in.
     */
    private static Vec3 startFeet;
    private static float startYaw;
    private static float startPitch;
    private static Vec3 standFeet;
    private static float standYaw;
    private static float standPitch;
    /**
     * Player's noPhysics flag before the session, put back by stop.
     */
    private static boolean savedNoPhysics;

    /**
     * Cup position eased toward targetPos each frame; cupVel is that motion in blocks per second
     * and drives the cup's lean.
     */
    private static Vec3 cupPos;
    private static Vec3 cupVel = Vec3.ZERO;
    private static Vec3 targetPos;
    /**
     * True when the last frame's cursor ray missed the plane; no tap counts as under the cup then.
     */
    private static boolean mouseOut;
    /**
     * Zero means no frame has been timed yet, so followCup assumes 16 ms.
     */
    private static long lastCupNanos;
    /**
     * Last configured field of view seen by onFov, used to turn the cursor into a ray; 70 is used
     * until the first event arrives.
     */
    private static double sessionFov = 70.0;

    private DrinkFillSession() {}

    public static boolean active() {
        return active;
    }

    /**
     * Does nothing unless a player and level exist and the block at blockPos is a dispenser;
     * otherwise closes any screen and begins the session.
     */
    public static void start(BlockPos blockPos, InteractionHand usedHand) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        BlockState state = mc.level.getBlockState(blockPos);
        if (!(state.getBlock() instanceof DrinkDispenserBlock)) return;
        if (mc.screen != null) mc.setScreen(null);

        pos = blockPos.immutable();
        hand = usedHand;
        facing = state.getValue(DrinkDispenserBlock.FACING);
        ItemStack stack = player.getItemInHand(usedHand);
        fill = DrinkCupItem.getFill(stack);
        drink = DrinkCupItem.getDrink(stack);
        // Seeds the tap weights from the cup's contents. A single drink puts all fill on its tap;
        // a mixed cup splits it evenly with at least 1 each, so fill 50 over four taps gives 12
        // per tap.
        Arrays.fill(weights, 0);
        if (drink != null && drink != DrinkType.MIXED && fill > 0) {
            for (int i = 0; i < DrinkType.TAPS.length; i++) {
                if (DrinkType.TAPS[i] == drink) {
                    weights[i] = fill;
                    break;
                }
            }
        } else if (drink == DrinkType.MIXED && fill > 0) {
            int share = Math.max(1, fill / DrinkType.TAPS.length);
            Arrays.fill(weights, share);
        }
        pouring = false;
        pourTicks = 0;
        flyTick = 0;
        sentFill = -1;
        sentDrink = null;
        cupVel = Vec3.ZERO;
        mouseOut = false;
        lastCupNanos = 0L;

        startFeet = player.position();
        startYaw = player.getYRot();
        startPitch = player.getXRot();

        Vec3 center = Vec3.atCenterOf(pos);
        // Stand point is 1.62 blocks out along the facing. Feet are placed so the eye sits 0.12
        // above the block centre, but never below the block's own Y.
        double standX = center.x + facing.getStepX() * 1.62;
        double standZ = center.z + facing.getStepZ() * 1.62;
        double tapEyeY = center.y + 0.12;
        double feetY = Math.max(tapEyeY - player.getEyeHeight(), pos.getY());
        standFeet = new Vec3(standX, feetY, standZ);
        Vec3 standEye = new Vec3(standX, feetY + player.getEyeHeight(), standZ);
        Vec3 look = center.add(0, 0.05, 0).subtract(standEye);
        // Yaw and pitch that aim the eye at 0.05 above the block centre, in Minecraft's angle
        // convention where yaw 0 looks toward +Z.
        standYaw = (float) (Mth.atan2(-look.x, look.z) * (180.0 / Math.PI));
        standPitch = (float) (Mth.atan2(-look.y, Math.hypot(look.x, look.z)) * (180.0 / Math.PI));

        savedNoPhysics = player.noPhysics;
        // Turns off collision so the positions forced each tick are not altered by movement code.
        player.noPhysics = true;

        // Cup starts on the plane origin with the target equal to it, so there is nothing to ease
        // on the first frame.
        cupPos = frontPlaneOrigin();
        targetPos = cupPos;
        active = true;
        keepMouseFree(mc);
    }

    public static void stop() {
        if (!active) return;
        // Forced so the server gets the final state even when nothing changed since the last
        // periodic send.
        sendFill(true);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.noPhysics = savedNoPhysics;
            mc.player.setDeltaMovement(Vec3.ZERO);
        }
        // Re-grabs the cursor only when nothing holds it and no screen is open.
        if (mc.mouseHandler != null && !mc.mouseHandler.isMouseGrabbed() && mc.screen == null) {
            mc.mouseHandler.grabMouse();
        }
        active = false;
        // Clearing pos also turns later sendFill calls into no-ops.
        pos = null;
    }

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The session ends if the world is gone, the dispenser is no longer there, or any screen
        // opened.
        if (player == null || mc.level == null || mc.getWindow() == null) {
            stop();
            return;
        }
        if (!(mc.level.getBlockState(pos).getBlock() instanceof DrinkDispenserBlock)) {
            stop();
            return;
        }
        if (mc.screen != null) {
            stop();
            return;
        }

        flyTick++;
        // Cubic ease-out of tick progress: flyTick 6 of 12 gives t 0.5 and 0.875 of the way.
        float fly = easeOut(Mth.clamp(flyTick / (float) FLY_TICKS, 0, 1));
        Vec3 feet = flyTick >= FLY_TICKS ? standFeet : startFeet.lerp(standFeet, fly);
        // While flying, the previous position is set to the current one before moving, so frames
        // interpolate from last tick's spot.
        if (flyTick < FLY_TICKS) {
            player.xo = player.getX();
            player.yo = player.getY();
            player.zo = player.getZ();
        }
        player.setPos(feet.x, feet.y, feet.z);
        player.setDeltaMovement(Vec3.ZERO);
        // Current and previous rotation, head, body and bob values are all set equal, so nothing
        // interpolates or sways between frames.
        player.setYRot(standYaw);
        player.setXRot(standPitch);
        player.yRotO = standYaw;
        player.xRotO = standPitch;
        player.yHeadRot = standYaw;
        player.yHeadRotO = standYaw;
        player.yBodyRot = standYaw;
        player.yBodyRotO = standYaw;
        player.xBob = standPitch;
        player.xBobO = standPitch;
        player.yBob = standYaw;
        player.yBobO = standYaw;
        player.bob = 0;
        player.oBob = 0;
        player.walkDistO = player.walkDist;
        player.noPhysics = true;
        // After arrival the previous position is pinned to the stand point, so rendering never
        // interpolates away from it.
        if (flyTick >= FLY_TICKS) {
            player.xo = standFeet.x;
            player.yo = standFeet.y;
            player.zo = standFeet.z;
        }

        keepMouseFree(mc);
        long window = mc.getWindow().getWindow();
        // Read straight from GLFW because onMouseButton cancels every button event while active.
        pouring = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

        if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_ESCAPE) == GLFW.GLFW_PRESS) {
            stop();
            return;
        }

        // Pours only when the button is held, the cursor is on the plane, a tap is above the rim
        // and the cup is not full. add never exceeds the room left, so fill stops at MAX_FILL.
        DrinkType under = mouseOut ? null : tapUnderCup();
        if (pouring && under != null && fill < DrinkCupItem.MAX_FILL) {
            int idx = indexOf(under);
            int add = Math.min(Math.max(1, Math.round(FILL_PER_TICK)), DrinkCupItem.MAX_FILL - fill);
            weights[idx] += add;
            fill += add;
            drink = DrinkType.majority(weights);
            pourTicks++;
            // Counts restart whenever pouring stops: a sound plays on every seventh tick of a
            // pour, and the server is synced every eighth tick or when the cup fills.
            if (pourTicks % 7 == 0) {
                player.playSound(SoundEvents.BOTTLE_FILL, 0.28F, 1.12F + player.getRandom().nextFloat() * 0.12F);
            }
            if (fill >= DrinkCupItem.MAX_FILL || pourTicks % 8 == 0) {
                sendFill(false);
            }
        } else {
            pourTicks = 0;
        }
    }

    /**
     * Zeroes movement, jump and sneak input so keys cannot move the pinned player.
     */
    @SubscribeEvent
    static void onMove(MovementInputUpdateEvent event) {
        if (!active) return;
        event.getInput().leftImpulse = 0;
        event.getInput().forwardImpulse = 0;
        event.getInput().jumping = false;
        event.getInput().shiftKeyDown = false;
    }

    /**
     * Cancels attack, use and pick actions and their swing while the session runs.
     */
    @SubscribeEvent
    static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (active) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Highest priority so other listeners do not see clicks meant for pouring.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (active) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onCrosshair(RenderGuiLayerEvent.Pre event) {
        if (active && VanillaGuiLayers.CROSSHAIR.equals(event.getName())) {
            event.setCanceled(true);
        }
    }

    /**
     * Ends the session on an Escape key event; onTick also polls Escape directly.
     */
    @SubscribeEvent
    static void onKey(InputEvent.Key event) {
        if (active && event.getKey() == GLFW.GLFW_KEY_ESCAPE) {
            stop();
        }
    }

    @SubscribeEvent
    static void onHand(RenderHandEvent event) {
        if (active) {
            event.setCanceled(true);
        }
    }

    /**
     * Uses the partial tick so the camera turn is smooth between ticks, and turns the short way
     * around via lerpAngle.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        if (!active) return;
        float fly = easeOut(Mth.clamp((flyTick + (float) event.getPartialTick()) / FLY_TICKS, 0, 1));
        event.setYaw(lerpAngle(startYaw, standYaw, fly));
        event.setPitch(Mth.lerp(fly, startPitch, standPitch));
        event.setRoll(0F);
    }

    /**
     * Only the configured FOV is kept, so effect-modified values do not skew cursor projection.
     */
    @SubscribeEvent
    static void onFov(ViewportEvent.ComputeFov event) {
        if (active && event.usedConfiguredFov()) {
            sessionFov = event.getFOV();
        }
    }

    /**
     * Draws the hint 28 px above the bottom and, once the cup holds a drink, its name and percent
     * 14 px higher.
     */
    @SubscribeEvent
    static void onGui(RenderGuiEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int w = event.getGuiGraphics().guiWidth();
        int h = event.getGuiGraphics().guiHeight();
        Component hint = fill >= DrinkCupItem.MAX_FILL
                ? Component.translatable("menu.coasterfins.drink.full")
                : Component.translatable("menu.coasterfins.drink.hint");
        event.getGuiGraphics().drawCenteredString(font, hint, w / 2, h - 28, 0xFFE8EEF2);
        if (drink != null && fill > 0) {
            event.getGuiGraphics().drawCenteredString(font,
                    Component.translatable("item.coasterfins.drink_cup.filled", drink.displayName()).append("  " + fill + "%"),
                    w / 2,
                    h - 42,
                    0xFFFFFFFF);
        }
    }

    @SubscribeEvent
    static void onRender(RenderLevelStageEvent event) {
        // Runs once per frame at the particle stage, so cup tracking uses the frame rate, not
        // ticks.
        if (!active || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 hit = mouseOnPlane(mc, camera);
        // A miss keeps the old target, so the cup stays put while the cursor is off the plane.
        if (hit != null) {
            targetPos = hit;
            mouseOut = false;
        } else {
            mouseOut = true;
        }
        followCup();
        Vec3 cam = camera.getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        int light = LightTexture.FULL_BRIGHT;

        DrinkType under = mouseOut ? null : tapUnderCup();
        if (pouring && under != null) {
            Vec3 nozzle = DrinkDispenserBlock.nozzleWorld(pos, facing, indexOf(under));
            Vec3 rim = cupPos.add(0, RIM_FROM_CENTER, 0);
            // Stream runs from the active tap's nozzle to the cup rim, animated by pour ticks plus
            // the partial tick.
            drawStream(pose, buffer, cam, nozzle, rim, under.color(), pourTicks + partial, light);
        }
        drawWorldCup(mc, pose, buffer, cam, cupPos, light);
        // Flushes the batched cup, liquid and stream geometry before the stage ends.
        buffer.endBatch();
    }

    /**
     * Exponential smoothing independent of frame rate: follow = 1 - exp(-24·dt), so at dt 0.016
     * the cup closes about 32% of the gap. dt is capped at 0.05 s, and gaps over one block snap
     * with zero velocity.
     */
    private static void followCup() {
        if (targetPos == null) return;
        long now = System.nanoTime();
        double dt = lastCupNanos == 0L ? 0.016 : Math.min(0.05, (now - lastCupNanos) / 1_000_000_000.0);
        lastCupNanos = now;
        Vec3 delta = targetPos.subtract(cupPos);
        if (delta.lengthSqr() > 1.0) {
            cupPos = targetPos;
            cupVel = Vec3.ZERO;
            return;
        }
        double follow = 1.0 - Math.exp(-dt * 24.0);
        Vec3 next = cupPos.lerp(targetPos, follow);
        cupVel = next.subtract(cupPos).scale(1.0 / Math.max(dt, 1e-4));
        cupPos = next;
    }

    /**
     * Turns the cursor into normalized device coordinates, builds a ray from the camera basis
     * scaled by tan(fov/2) and the aspect ratio, then intersects the plane through
     * frontPlaneOrigin facing out. Returns null for a zero-size window, a ray parallel to the
     * plane, or a hit closer than 0.02 or farther than 12 blocks.
     */
    private static Vec3 mouseOnPlane(Minecraft mc, Camera camera) {
        double screenW = mc.getWindow().getScreenWidth();
        double screenH = mc.getWindow().getScreenHeight();
        if (screenW < 1 || screenH < 1) return null;
        double[] mx = new double[1];
        double[] my = new double[1];
        GLFW.glfwGetCursorPos(mc.getWindow().getWindow(), mx, my);
        double ndcX = (mx[0] / screenW) * 2.0 - 1.0;
        double ndcY = 1.0 - (my[0] / screenH) * 2.0;
        double aspect = (double) mc.getWindow().getWidth() / mc.getWindow().getHeight();
        double tanHalf = Math.tan(Math.toRadians(sessionFov) * 0.5);

        Vector3f look = camera.getLookVector();
        Vector3f up = camera.getUpVector();
        Vector3f left = camera.getLeftVector();
        Vec3 fwd = new Vec3(look.x(), look.y(), look.z());
        Vec3 upV = new Vec3(up.x(), up.y(), up.z());
        Vec3 right = new Vec3(-left.x(), -left.y(), -left.z());
        Vec3 dir = fwd.add(right.scale(ndcX * tanHalf * aspect)).add(upV.scale(ndcY * tanHalf));
        if (dir.lengthSqr() < 1e-10) return null;
        dir = dir.normalize();

        Vec3 start = camera.getPosition();
        Vec3 origin = frontPlaneOrigin();
        Vec3 normal = Vec3.atLowerCornerOf(facing.getNormal());
        double denom = dir.dot(normal);
        if (Math.abs(denom) < 1e-5) return null;
        double t = origin.subtract(start).dot(normal) / denom;
        if (t < 0.02 || t > 12) return null;
        return start.add(dir.scale(t));
    }

    /**
     * Point PLANE_OUT in front of the block centre at centre height.
     */
    private static Vec3 frontPlaneOrigin() {
        return Vec3.atCenterOf(pos).add(facing.getStepX() * PLANE_OUT, 0, facing.getStepZ() * PLANE_OUT);
    }

    /**
     * Releases the game's mouse grab and forces a visible, normal cursor; called on start and
     * every tick.
     */
    private static void keepMouseFree(Minecraft mc) {
        if (mc.mouseHandler.isMouseGrabbed()) {
            mc.mouseHandler.releaseMouse();
        }
        GLFW.glfwSetInputMode(mc.getWindow().getWindow(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
    }

    /**
     * Picks the tap whose nozzle is horizontally nearest the rim within 0.13 blocks and sits 0.02
     * to 0.85 above it. On a tie the earlier tap wins because the comparison is strict.
     */
    private static DrinkType tapUnderCup() {
        Vec3 rim = cupPos.add(0, RIM_FROM_CENTER, 0);
        DrinkType best = null;
        double bestD = 0.13;
        for (int i = 0; i < DrinkType.TAPS.length; i++) {
            Vec3 nozzle = DrinkDispenserBlock.nozzleWorld(pos, facing, i);
            double dx = rim.x - nozzle.x;
            double dz = rim.z - nozzle.z;
            double horizontal = Math.hypot(dx, dz);
            if (horizontal < bestD && rim.y < nozzle.y - 0.02 && rim.y > nozzle.y - 0.85) {
                bestD = horizontal;
                best = DrinkType.TAPS[i];
            }
        }
        return best;
    }

    private static void drawWorldCup(Minecraft mc, PoseStack pose, MultiBufferSource buffer, Vec3 cam, Vec3 at, int light) {
        ItemStack stack = new ItemStack(CFItems.DRINK_CUP.get());
        BakedModel model = mc.getItemRenderer().getModel(stack, mc.level, mc.player, 0);

        double vx = cupVel.x;
        double vz = cupVel.z;
        // Lean from velocity across the facing and from vertical velocity: sideways motion of 0.2
        // blocks per second tilts 11 degrees, capped at 16; vertical tilt is capped at 8.
        float leanZ = (float) Mth.clamp((-facing.getStepZ() * vx + facing.getStepX() * vz) * 55.0, -16, 16);
        float leanX = (float) Mth.clamp(cupVel.y * -40.0, -8, 8);

        pose.pushPose();
        pose.translate(at.x - cam.x, at.y - cam.y, at.z - cam.z);
        pose.mulPose(Axis.YP.rotationDegrees(yawForFacing()));
        pose.mulPose(Axis.ZP.rotationDegrees(leanZ));
        pose.mulPose(Axis.XP.rotationDegrees(leanX));
        pose.scale(CUP_SCALE, CUP_SCALE, CUP_SCALE);
        mc.getItemRenderer().render(stack, ItemDisplayContext.NONE, false, pose, buffer, light, OverlayTexture.NO_OVERLAY, model);
        if (fill > 0) {
            // Shifts into the model's 0–1 block space so liquid coordinates are in sixteenths of a
            // block.
            pose.translate(-0.5F, -0.5F, -0.5F);
            drawTaperedLiquid(mc, pose, buffer, light);
        }
        pose.popPose();
    }

    /** Stacks liquid layers that widen toward the top of the cup. */
    private static void drawTaperedLiquid(Minecraft mc, PoseStack pose, MultiBufferSource buffer, int light) {
        BakedModel liquid = mc.getModelManager().getModel(LIQUID_MODEL);
        // Without a drink the liquid uses a fixed fallback colour.
        int color = drink == null ? 0xA9D4EA : drink.color();
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        VertexConsumer vc = buffer.getBuffer(RenderType.translucent());
        float filled = fill / 100.0F;
        // Fill 50 gives round(8 × 0.5) = 4 layers; at least one is drawn for any positive fill.
        int layers = Math.max(1, Math.round(LIQUID_LAYERS * filled));
        for (int i = 0; i < layers; i++) {
            float y0 = (0.9F + i * 1.1F) / 16F;
            float y1 = y0 + 1.1F / 16F;
            float mid = (y0 + y1) * 0.5F;
            // Width grows with the layer's height up to 11/16, so half-width runs from 1.55/16
            // toward 3.9/16.
            float t = Mth.clamp(mid / (11.0F / 16.0F), 0, 1);
            float half = (1.55F + 2.35F * t) / 16F;
            pose.pushPose();
            pose.translate(0.5F - half, y0, 0.5F - half);
            pose.scale(half * 2F, Math.max(0.01F, y1 - y0), half * 2F);
            mc.getBlockRenderer().getModelRenderer().renderModel(pose.last(), vc, null, liquid,
                    r, g, b, light, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    private static void drawStream(PoseStack pose, MultiBufferSource buffer, Vec3 cam, Vec3 from, Vec3 to, int rgb,
                                   float time, int light) {
        Vec3 delta = to.subtract(from);
        double len = delta.length();
        // Streams shorter than 0.02 blocks are not drawn.
        if (len < 0.02) return;
        Vec3 mid = from.add(delta.scale(0.5));
        float wobble = (float) Math.sin(time * 0.9) * 0.012F;
        pose.pushPose();
        pose.translate(mid.x - cam.x + wobble, mid.y - cam.y, mid.z - cam.z);
        // Aims a unit cube along the nozzle-to-rim line with yaw then pitch, then stretches it to
        // 0.035 thick and len long around the midpoint.
        pose.mulPose(Axis.YP.rotationDegrees((float) (Mth.atan2(delta.x, delta.z) * (180.0 / Math.PI))));
        float pitch = (float) (Mth.atan2(delta.y, Math.hypot(delta.x, delta.z)) * (180.0 / Math.PI));
        pose.mulPose(Axis.XP.rotationDegrees(-pitch));
        pose.scale(0.035F, 0.035F, (float) len);
        pose.translate(-0.5, -0.5, -0.5);
        BakedModel liquid = Minecraft.getInstance().getModelManager().getModel(LIQUID_MODEL);
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        VertexConsumer vc = buffer.getBuffer(RenderType.translucent());
        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(pose.last(), vc, null, liquid,
                r, g, b, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /**
     * Turns the cup to match the block's facing; vertical facings fall back to north's 180.
     */
    private static float yawForFacing() {
        return switch (facing) {
            case NORTH -> 180F;
            case SOUTH -> 0F;
            case WEST -> 90F;
            case EAST -> -90F;
            default -> 180F;
        };
    }

    /**
     * Cubic ease-out, 1 - (1 - t)³: fast start, slow arrival.
     */
    private static float easeOut(float t) {
        float u = 1.0F - t;
        return 1.0F - u * u * u;
    }

    /**
     * Wraps the difference into -180..180, so 170 to -170 turns 20 degrees, not 340.
     */
    private static float lerpAngle(float a, float b, float t) {
        return a + Mth.wrapDegrees(b - a) * t;
    }

    /**
     * Falls back to tap 0 when the type is not a tap.
     */
    private static int indexOf(DrinkType type) {
        for (int i = 0; i < DrinkType.TAPS.length; i++) {
            if (DrinkType.TAPS[i] == type) return i;
        }
        return 0;
    }

    /**
     * Sends only when forced or when fill or drink changed since the last send. An empty cup sends
     * an empty key, and the hand goes as 1 for the off hand, 0 otherwise.
     */
    private static void sendFill(boolean force) {
        if (pos == null || Minecraft.getInstance().getConnection() == null) return;
        DrinkType sendDrink = fill <= 0 ? null : drink;
        String key = sendDrink == null ? "" : sendDrink.key();
        if (!force && sentFill == fill && sentDrink == sendDrink) return;
        sentFill = fill;
        sentDrink = sendDrink;
        PacketDistributor.sendToServer(new FillCupPayload(pos,
                hand == InteractionHand.OFF_HAND ? 1 : 0, key, fill));
    }
}
