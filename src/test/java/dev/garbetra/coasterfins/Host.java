package dev.garbetra.coasterfins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.garbetra.coasterfins.logic.StationLinkChannel;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

/** Plays the player's part in tests: the one started host, a fresh spot per test, clicks as the game makes them. */
public final class Host {
    private static int next;

    private Host() {
    }

    public static ServerLevel level() {
        return StandInLauncher.level();
    }

    /** The one player, reset: empty hands, standing, survival, two blocks south of {@code near} looking north. */
    public static ServerPlayer player(BlockPos near) {
        ServerPlayer p = StandInLauncher.player();
        p.stopRiding();
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        p.setShiftKeyDown(false);
        p.setCreative(false);
        p.moveTo(near.getX() + 0.5, near.getY(), near.getZ() + 2.5, 180f, 0f);
        return p;
    }

    /** A spot of its own for each test, on a stone floor, far from the others. */
    public static BlockPos freshPos() {
        BlockPos pos = new BlockPos(64 * ++next, 64, 0);
        level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        return pos;
    }

    /** The player places the item on top of the block below {@code pos}. */
    public static InteractionResult place(ServerPlayer p, BlockPos pos, ItemLike item) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return useOn(p, pos.below(), Direction.UP, InteractionHand.MAIN_HAND);
    }

    /** A right click on a face of the block at {@code pos} with what the hand holds. */
    public static InteractionResult useOn(ServerPlayer p, BlockPos pos, Direction face, InteractionHand hand) {
        return p.gameMode.useItemOn(p, p.level(), p.getItemInHand(hand), hand, hit(pos, face));
    }

    /** A hit at the centre of a face of the block at {@code pos}. */
    public static BlockHitResult hit(BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return new BlockHitResult(at, face, pos, false);
    }

    /** Turns the (server) player to look at a point; the client takes the look on the next tick. */
    public static void lookAt(ServerPlayer p, Vec3 target) {
        Vec3 d = target.subtract(p.getEyePosition());
        p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        p.setXRot((float) -Math.toDegrees(Math.asin(d.y / d.length())));
    }

    /** The translation key of the last message the player was shown. */
    public static String lastMessageKey(Player p) {
        return ((TranslatableContents) p.displayedMessages.get(p.displayedMessages.size() - 1).message().getContents()).getKey();
    }

    public static void assertMessage(Player p, String key) {
        assertEquals(key, lastMessageKey(p));
    }

    /** The frequency pair the tests' links use. */
    public static ItemStack freqA() {
        return new ItemStack(CFItems.CART_PAINTER.get());
    }

    public static ItemStack freqB() {
        return new ItemStack(CFItems.DRINK_CUP.get());
    }

    /** A redstone-link transmitter of the mod's own (a station link channel) on that pair at {@code at}. */
    public static StationLinkChannel transmitter(BlockPos at, int power) {
        StationLinkChannel ch = new StationLinkChannel(at);
        ch.attach(level());
        ch.setFrequency(freqA(), freqB());
        ch.setPower(power);
        return ch;
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) StandInLauncher.tick();
    }
}
