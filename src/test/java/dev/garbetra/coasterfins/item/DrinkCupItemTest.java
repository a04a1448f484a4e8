package dev.garbetra.coasterfins.item;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.logic.DrinkType;
import dev.garbetra.coasterfins.network.FillCupPayload;
import dev.garbetra.coasterfins.registry.CFItems;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The drink cup: filled at a dispenser through FillCupPayload, then drunk. */
class DrinkCupItemTest {

    @AfterEach
    void emptyInventory() {
        ServerPlayer p = Host.player(BlockPos.ZERO);
        Arrays.fill(p.getInventory().items, ItemStack.EMPTY);
        p.stopUsingItem();
        p.getFoodData().setFoodLevel(20);
    }

    @Test
    void aCupFilledAtTheDispenserIsDrunkForFood() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.DRINK_DISPENSER.get());

        // A pour from a stack of three empty cups fills one: it stays in hand, the two empty ones go to the
        // inventory, and the pour's next sync fills the same cup.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.DRINK_CUP.get(), 3));
        PacketDistributor.sendToServer(new FillCupPayload(pos, 0, "cola", 30));
        PacketDistributor.sendToServer(new FillCupPayload(pos, 0, "cola", 60));
        ItemStack filled = p.getMainHandItem();
        assertEquals(1, filled.getCount());
        assertEquals(DrinkType.COLA, DrinkCupItem.getDrink(filled));
        assertEquals(60, DrinkCupItem.getFill(filled));
        assertEquals(3, Arrays.stream(p.getInventory().items).mapToInt(ItemStack::getCount).sum());
        assertEquals(2, Arrays.stream(p.getInventory().items).filter(DrinkCupItem::isEmptyCup).mapToInt(ItemStack::getCount).sum());

        // Drinking it: 32 ticks, then cola's nutrition 3 at 60 % rounds to 2, and the cup is left empty.
        Arrays.fill(p.getInventory().items, ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.MAIN_HAND, filled);
        p.getFoodData().setFoodLevel(10);
        assertEquals(InteractionResult.CONSUME, p.gameMode.useItem(p, p.level(), filled, InteractionHand.MAIN_HAND));
        Host.tick(31);
        assertEquals(10, p.getFoodData().getFoodLevel());
        Host.tick(1);
        assertEquals(12, p.getFoodData().getFoodLevel());
        assertTrue(DrinkCupItem.isEmptyCup(p.getMainHandItem()));
        assertEquals(1, p.getMainHandItem().getCount());
    }

    @Test
    void fillingIsCheckedOnTheServerAndClamped() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.DRINK_DISPENSER.get());
        ItemStack cup = new ItemStack(CFItems.DRINK_CUP.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, cup);

        // Not a dispenser at that spot, or a dispenser out of reach (more than 8 blocks): nothing happens.
        PacketDistributor.sendToServer(new FillCupPayload(pos.east(), 0, "cola", 50));
        assertTrue(DrinkCupItem.isEmptyCup(cup));
        p.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 9.0, 0f, 0f);
        PacketDistributor.sendToServer(new FillCupPayload(pos, 0, "cola", 50));
        assertTrue(DrinkCupItem.isEmptyCup(cup));
        p.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 0f, 0f);

        // Over-full is clamped to 100; an unknown drink or a fill of 0 empties the cup.
        PacketDistributor.sendToServer(new FillCupPayload(pos, 0, "sprite", 150));
        assertEquals(DrinkType.SPRITE, DrinkCupItem.getDrink(cup));
        assertEquals(100, DrinkCupItem.getFill(cup));
        PacketDistributor.sendToServer(new FillCupPayload(pos, 0, "beer", 40));
        assertTrue(DrinkCupItem.isEmptyCup(cup));
        PacketDistributor.sendToServer(new FillCupPayload(pos, 0, "water", 0));
        assertTrue(DrinkCupItem.isEmptyCup(cup));

        // A cup in the off hand is filled when the payload names the off hand.
        ItemStack off = new ItemStack(CFItems.DRINK_CUP.get());
        p.setItemInHand(InteractionHand.OFF_HAND, off);
        PacketDistributor.sendToServer(new FillCupPayload(pos, 1, "fanta", 30));
        assertEquals(DrinkType.FANTA, DrinkCupItem.getDrink(off));
        Host.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void drinkingNeedsAFifthOfACupAndStacksAndCreativePlayersKeepTheirCups() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);

        // 19 % is too little to start drinking; 20 % is enough.
        ItemStack low = cup(DrinkType.WATER, 19, 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, low);
        assertEquals(InteractionResult.FAIL, p.gameMode.useItem(p, p.level(), low, InteractionHand.MAIN_HAND));
        assertFalse(p.isUsingItem());
        DrinkCupItem.setContents(low, DrinkType.WATER, 20);
        assertEquals(InteractionResult.CONSUME, p.gameMode.useItem(p, p.level(), low, InteractionHand.MAIN_HAND));
        p.stopUsingItem();

        // From a stack of two full cups one is drunk: one full stays in hand, an empty cup goes to the inventory.
        ItemStack two = cup(DrinkType.LEMONADE, 100, 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, two);
        p.getFoodData().setFoodLevel(5);
        p.gameMode.useItem(p, p.level(), two, InteractionHand.MAIN_HAND);
        Host.tick(32);
        assertEquals(7, p.getFoodData().getFoodLevel());
        assertEquals(1, p.getMainHandItem().getCount());
        assertEquals(100, DrinkCupItem.getFill(p.getMainHandItem()));
        assertTrue(Arrays.stream(p.getInventory().items)
                .anyMatch(s -> s.getItem() instanceof DrinkCupItem && DrinkCupItem.isEmptyCup(s)));

        // A creative player is fed but keeps the full cup.
        p.setCreative(true);
        p.getFoodData().setFoodLevel(5);
        ItemStack kept = cup(DrinkType.COLA, 50, 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, kept);
        p.gameMode.useItem(p, p.level(), kept, InteractionHand.MAIN_HAND);
        Host.tick(32);
        assertEquals(7, p.getFoodData().getFoodLevel());
        assertEquals(50, DrinkCupItem.getFill(p.getMainHandItem()));
        p.setCreative(false);
    }

    private static ItemStack cup(DrinkType drink, int fill, int count) {
        ItemStack s = new ItemStack(CFItems.DRINK_CUP.get(), count);
        DrinkCupItem.setContents(s, drink, fill);
        return s;
    }
}
