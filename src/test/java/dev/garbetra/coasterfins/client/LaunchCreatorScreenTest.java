/*
 * Lays a straight track between two anchors, binds a span by using the launch creator on each end,
 * and checks that the creator screen opens. Its slider and mode button tune the anchor's span
 * behaviour; each press of the kind button moves the span and its settings on to the next launch
 * kind, seen through LaunchKindSwitch.detect: track control, hydraulic, flywheel, drive tires,
 * then back to track control. Reopening with an empty hand shows the kind the anchor holds, and
 * the track and anchor blocks are removed at the end.
 */
package dev.garbetra.coasterfins.client;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.Track;
import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.garbetra.coasterfins.item.LaunchCreatorItem;
import dev.garbetra.coasterfins.logic.FinMode;
import dev.garbetra.coasterfins.logic.LaunchKind;
import dev.garbetra.coasterfins.logic.LaunchKindSwitch;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.track.graph.CoasterPathEdge;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Binding a span opens the Launch Creator; its controls switch and tune the anchor's launch behaviours. */
class LaunchCreatorScreenTest {

    /**
     * Kind buttons are found by this key, built from the kind the button shows now, so each press
     * looks up the current label.
     */
    private static String kindKey(LaunchKind kind) {
        return "menu.coasterfins.launch_kind." + kind.key();
    }

    @Test
    void bindingOpensTheCreatorWhoseControlsTuneAndSwitchTheAnchorsLaunch() {
        BlockPos pos = Host.freshPos();
        // Both anchors sit one block up and three toward negative z, 20 blocks apart along x.
        BlockPos a = pos.offset(-10, 1, -3), b = pos.offset(10, 1, -3);
        CoasterPathEdge edge = Track.straight(a, b);
        ServerPlayer p = Host.player(pos);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CFItems.LAUNCH_CREATOR.get()));
        // Two uses of the creator, the first on a and the second on b, bind the span and open the
        // screen.
        Host.useOn(p, a, Direction.UP, InteractionHand.MAIN_HAND);
        Host.useOn(p, b, Direction.UP, InteractionHand.MAIN_HAND);
        assertInstanceOf(LaunchCreatorScreen.class, Gui.screen());
        Host.tick(1);

        AnchorSpanBehaviour fin = BlockEntityBehaviour.get(Host.level(), a, AnchorSpanBehaviour.TYPE);
        // The first slider in the order the screen added them, slid to the end of its track; the
        // strength check below expects 100 from it.
        Gui.slide(Gui.widgets(AbstractSliderButton.class).get(0), 1.0);
        // The button shows BOOST before the press; one press moves the mode to BOOST.next().
        Gui.press(Gui.widget("mode.coasterfins." + FinMode.BOOST.key()));
        assertEquals(100, fin.getStrengthValue());
        assertEquals(FinMode.BOOST.next(), fin.getMode());
        // The expected label is built from the translated key, so the check holds whatever
        // language is loaded.
        assertEquals(Component.translatable("coasterfins.speed.label").getString() + ": 100",
                Gui.widgets(AbstractSliderButton.class).get(0).getMessage().getString(), "brake sets a speed");

        // The kind button: Track Control -> Hydraulic moves the span and the settings to the hydraulic behaviour.
        Gui.press(Gui.widget(kindKey(LaunchKind.TRACK_CONTROL)));
        // The kind button names the kind in place, so pressing the one showing TRACK_CONTROL
        // switches the anchor to HYDRAULIC.
        assertEquals(LaunchKind.HYDRAULIC, LaunchKindSwitch.detect(Host.level(), a));
        assertFalse(fin.hasSpan());
        // The strength of 100 set earlier has moved over to the hydraulic behaviour on the same
        // anchor.
        assertEquals(100, BlockEntityBehaviour.get(Host.level(), a, HydraulicLaunchBehaviour.TYPE).getStrengthValue());
        assertEquals(LaunchKind.HYDRAULIC, LaunchCreatorItem.getKind(p.getMainHandItem()), "the creator remembers the kind");
        // Gui.widget throws when no widget shows the key, so assertThrows proves the mode button
        // is gone.
        assertThrows(AssertionError.class, () -> Gui.widget("message.coasterfins.mode"), "no mode for a hydraulic launch");

        Gui.press(Gui.widget(kindKey(LaunchKind.HYDRAULIC)));
        // Two presses take the kind from HYDRAULIC through FLYWHEEL to DRIVE_TIRES, each press
        // using the label shown at that moment.
        Gui.press(Gui.widget(kindKey(LaunchKind.FLYWHEEL)));
        assertEquals(LaunchKind.DRIVE_TIRES, LaunchKindSwitch.detect(Host.level(), a));
        assertTrue(Gui.widgets(AbstractSliderButton.class).isEmpty(), "drive tires have no strength");
        Gui.press(Gui.widget(kindKey(LaunchKind.DRIVE_TIRES)));
        assertEquals(LaunchKind.TRACK_CONTROL, LaunchKindSwitch.detect(Host.level(), a));
        Gui.press(Gui.widget("gui.done"));

        // Later, an empty-handed click on the anchor opens the creator on what the anchor holds.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Gui.useOn(a, Direction.UP, InteractionHand.MAIN_HAND);
        assertInstanceOf(LaunchCreatorScreen.class, Gui.screen());
        // Gui.widget throws if no widget shows the key, so this lookup alone asserts the reopened
        // screen shows TRACK_CONTROL.
        Gui.widget(kindKey(LaunchKind.TRACK_CONTROL));
        Gui.screen().onClose();

        Track.graph().removeEdge(edge);
        // Flag 3 both updates neighbours and sends the change to clients.
        Host.level().setBlock(a, Blocks.AIR.defaultBlockState(), 3);
        Host.level().setBlock(b, Blocks.AIR.defaultBlockState(), 3);
        Host.player(pos);
    }
}
