/*
 * Parses selectors with the vanilla EntitySelectorParser and matches them against every entity in
 * the host level. It checks the sittingcoaster option before and after the player sits on a blue
 * coaster seat, and checks that a non-boolean value is rejected.
 */
package dev.garbetra.coasterfins.command;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.StringReader;
import dev.garbetra.coasterfins.Host;
import dev.garbetra.coasterfins.registry.CFItems;
import java.util.List;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The sittingcoaster selector option picks players seated on the mod's seats. */
class CoasterSeatSelectorTest {

    private static List<Entity> select(String selector) throws Exception {
        // The true flag lets @-selectors parse. findEntities filters the level's full entity list.
        return new EntitySelectorParser(new StringReader(selector), true).parse().findEntities(Host.level().getAllEntities());
    }

    @Test
    void selectsPlayersSeatedOnCoasterSeats() throws Exception {
        BlockPos pos = Host.freshPos();
        ServerPlayer p = Host.player(pos);
        assertFalse(select("@a[sittingcoaster=true]").contains(p));
        assertTrue(select("@a[sittingcoaster=false]").contains(p));

        // The seat goes at the player's own position.
        Host.place(p, pos, CFItems.COASTER_SEATS.get(DyeColor.BLUE).get());
        // An empty hand means the use click acts on the seat block itself instead of on a held
        // item.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setCreative(true);
        Host.useOn(p, pos, Direction.UP, InteractionHand.MAIN_HAND);
        // Having a vehicle proves the player is seated before the selector is queried.
        assertNotNull(p.getVehicle());
        assertEquals(List.of(p), select("@a[sittingcoaster=true]"));
        assertFalse(select("@a[sittingcoaster=false]").contains(p));
        // Any value other than true or false fails to parse.
        assertThrows(Exception.class, () -> select("@a[sittingcoaster=maybe]"));
        Host.player(pos);
    }
}
