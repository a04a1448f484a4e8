/*
 * Plain item that adds no behavior to Item beyond construction.
 */
package dev.garbetra.coasterfins.item;

import net.minecraft.world.item.Item;

public class LiftPathItem extends Item {
   public LiftPathItem(Item.Properties props) {
      super(props);
   }
}
