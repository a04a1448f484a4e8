/*
 * Plain item that adds no behavior to Item beyond construction.
 */
package dev.garbetra.coasterfins.item;

import net.minecraft.world.item.Item;

public class CurrentPathItem extends Item {
   public CurrentPathItem(Item.Properties props) {
      super(props);
   }
}
