/*
 * Plain item that adds no behavior to Item beyond construction.
 */
package dev.garbetra.coasterfins.item;

import net.minecraft.world.item.Item;

public class LiftMarkerItem extends Item {
   public LiftMarkerItem(Item.Properties props) {
      super(props);
   }
}
