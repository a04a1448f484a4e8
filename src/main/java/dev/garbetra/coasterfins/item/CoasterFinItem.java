/*
 * An item that places its given block, adding no behaviour beyond what BlockItem provides.
 */
package dev.garbetra.coasterfins.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class CoasterFinItem extends BlockItem
{
    public CoasterFinItem(Block block, Item.Properties props)
    {
        // Passes the block and properties to BlockItem unchanged.
        super(block, props);
    }
}
