/*
 * Checks the coaster fin's two wrench behaviours. Without a span a wrench click steps the plate's
 * facing forward through six directions with the rotate sound, and a sneak click steps it back
 * without picking the block up. Once a span is loaded from saved data, the wrench instead steps
 * the fin's mode, keeps the facing and shows the player a mode message, and both mode and span
 * survive a save and load.
 */
package dev.garbetra.coasterfins.block;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.FinSpanSegment;
import dev.garbetra.coasterfins.registry.CFBlocks;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The coaster fin's wrench turns the plate through six facings, or cycles the mode once it has a span. */
class CoasterFinTest {

    /**
     * Reads the FACING property off the block state, so it follows every change the wrench makes.
     */
    private static Direction facing(BlockPos pos) {
        return Host.level().getBlockState(pos).getValue(CoasterFinBlock.FACING);
    }

    /**
     * Sneak is set only for this one click and cleared at once, so the next wrench click is not a
     * sneak one.
     */
    private static void wrench(ServerPlayer p, BlockPos pos, boolean sneak) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        p.setShiftKeyDown(sneak);
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        p.setShiftKeyDown(false);
    }

    @Test
    void wrenchCyclesTheFacingForwardAndSneakWrenchBack() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        // Placed with its item, the fin faces the player (who looks north).
        Host.place(p, pos, CFBlocks.COASTER_FIN.get().asItem());
        assertSame(CFItems.COASTER_FIN.get(), CFBlocks.COASTER_FIN.get().asItem());
        // The player stands south looking north, so the fin placed from the item faces SOUTH, back
        // at the player.
        assertEquals(Direction.SOUTH, facing(pos));
        // Forward steps traced here run SOUTH, WEST, UP, DOWN, NORTH.
        wrench(p, pos, false);
        assertEquals(Direction.WEST, facing(pos));
        // The sound list grows through the run; marking its size limits the check to sounds of the
        // next wrench click.
        int mark = Host.level().sounds.size();

        wrench(p, pos, false);
        assertEquals(Direction.UP, facing(pos));
        assertTrue(Host.level().sounds.subList(mark, Host.level().sounds.size()).stream()
                .anyMatch(s -> s.sound() == IWrenchable.WRENCH_ROTATE));
        wrench(p, pos, false);
        assertEquals(Direction.DOWN, facing(pos));
        wrench(p, pos, false);
        assertEquals(Direction.NORTH, facing(pos), "DOWN wraps to NORTH");
        // Stepping back from NORTH gives DOWN, the reverse of the last forward step.
        wrench(p, pos, true);
        assertEquals(Direction.DOWN, facing(pos), "sneak-wrench steps back");
        assertNotNull(Host.level().getBlockEntity(pos), "the sneak-wrench does not pick the fin up");
        Host.player(pos);
    }

    @Test
    void finWithASpanCyclesItsModeAndTellsThePlayer() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        // Set straight into the level rather than placed, so the fin has the default facing,
        // NORTH, as checked below.
        Host.level().setBlock(pos, CFBlocks.COASTER_FIN.get().defaultBlockState(), 3);
        CoasterFinBlockEntity fin = (CoasterFinBlockEntity) Host.level().getBlockEntity(pos);
        // The span only ever comes from saved data.
        CompoundTag tag = fin.saveWithFullMetadata(Host.level().registryAccess());
        ListTag list = new ListTag();
        list.add(new FinSpanSegment(pos.offset(0, 1, 0), pos.offset(8, 1, 0), 0, 1, true).write());
        tag.put("SpanSegments", list);
        fin.loadWithComponents(tag, Host.level().registryAccess());
        assertTrue(fin.hasSpan());

        // With a span, the first forward wrench turns the mode to BRAKE and leaves the facing
        // alone.
        wrench(p, pos, false);
        assertEquals(FinMode.BRAKE, fin.getMode());
        assertEquals(Direction.NORTH, facing(pos), "a fin with a span keeps its facing");
        Component msg = p.displayedMessages.get(p.displayedMessages.size() - 1).message();
        TranslatableContents c = (TranslatableContents) msg.getContents();
        assertEquals("message.coasterfins.mode", c.getKey());
        // The message's first argument is itself a translatable component whose key names the
        // mode.
        assertEquals("mode.coasterfins.brake", ((TranslatableContents) ((Component) c.getArgs()[0]).getContents()).getKey());
        wrench(p, pos, true);
        wrench(p, pos, true);
        assertEquals(FinMode.STOP, fin.getMode(), "sneak-wrench steps back and wraps");

        // A new fin of the same type is loaded from the save; span segments are compared with
        // equals, so each segment must round-trip field by field.
        CoasterFinBlockEntity loaded = new CoasterFinBlockEntity(fin.getType(), pos, fin.getBlockState());
        loaded.loadWithComponents(fin.saveWithFullMetadata(Host.level().registryAccess()), Host.level().registryAccess());
        assertEquals(FinMode.STOP, loaded.getMode());
        assertEquals(fin.getSpanSegments(), loaded.getSpanSegments());
        Host.player(pos);
    }
}
