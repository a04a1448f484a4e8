// Stand-in for dev.simulated_team.simulated.index.SimBlocks (Simulated): plain, written from the mod's calls.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.redstone_magnet.RedstoneMagnetBlock;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlock;

import com.simibubi.create.AllBlocks.Entry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SimBlocks {
    public static final Entry<RedstoneMagnetBlock> REDSTONE_MAGNET =
            new Entry<>(BuiltInRegistries.BLOCK, "simulated", "redstone_magnet", () -> new RedstoneMagnetBlock(BlockBehaviour.Properties.of().strength(2f)));
    public static final Entry<SwivelBearingBlock> SWIVEL_BEARING =
            new Entry<>(BuiltInRegistries.BLOCK, "simulated", "swivel_bearing", () -> new SwivelBearingBlock(BlockBehaviour.Properties.of().strength(2f)));
}
