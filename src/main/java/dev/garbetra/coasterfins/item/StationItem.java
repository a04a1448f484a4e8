/*
 * Block item that places its given block and adds no behavior beyond what BlockItem provides.
 */
package dev.garbetra.coasterfins.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class StationItem extends BlockItem {
   public StationItem(Block block, Item.Properties props) {
      super(block, props);
   }
}
