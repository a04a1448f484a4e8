package dev.garbetra.coasterfins.block;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.logic.StationLinkChannel;
import dev.garbetra.coasterfins.registry.CFItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A link signal on the linked swivel bearing's frequency glides its target angle back to 0. */
class LinkedSwivelBearingTest {

    @Test
    void linkSignalResetsTheAngleAndKeepsThePlayersLockSetting() {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        Host.place(p, pos, CFItems.LINKED_SWIVEL_BEARING.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        LinkedSwivelBearingBlockEntity bearing = (LinkedSwivelBearingBlockEntity) Host.level().getBlockEntity(pos);
        // The player sets the lock option ("locked while unpowered") and the link frequency in the value boxes.
        BlockEntityBehaviour.get(Host.level(), pos, ScrollValueBehaviour.TYPE).setValue(2);
        BlockEntityBehaviour.get(Host.level(), pos, LinkBehaviour.TYPE).setFrequency(true, Host.freqA());
        BlockEntityBehaviour.get(Host.level(), pos, LinkBehaviour.TYPE).setFrequency(false, Host.freqB());

        bearing.setSpeed(32);
        Host.tick(5);
        bearing.setSpeed(0);
        Host.tick(1);
        double turned = bearing.getTargetAngleDegrees();
        assertEquals(48, turned, 1e-6);

        StationLinkChannel tx = Host.transmitter(pos.offset(2, 0, 0), 15);
        Host.tick(1);
        assertEquals(48 - 48 * 0.07, bearing.getTargetAngleDegrees(), 1e-6, "7 % of the way back per tick");
        assertEquals(2, bearing.saveWithFullMetadata(Host.level().registryAccess()).getInt("ScrollValue"),
                "the save keeps the player's lock option during the reset");
        Host.tick(120);
        assertEquals(0, bearing.getTargetAngleDegrees(), 1e-9);

        // While the signal stays on the bearing is held at 0; once it is gone the shaft turns it again.
        bearing.setSpeed(10);
        Host.tick(2);
        assertEquals(0, bearing.getTargetAngleDegrees(), 1e-9);
        tx.setPower(0);
        Host.tick(2);
        assertNotEquals(0, bearing.getTargetAngleDegrees(), 1e-9);
        assertEquals(2, BlockEntityBehaviour.get(Host.level(), pos, ScrollValueBehaviour.TYPE).getValue());
        tx.detach();
        bearing.setSpeed(0);
    }
}
