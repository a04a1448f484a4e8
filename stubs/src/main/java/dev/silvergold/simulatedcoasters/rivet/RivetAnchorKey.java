// Stand-in for dev.silvergold.simulatedcoasters.rivet.RivetAnchorKey (the coaster add-on): plain, written from the mod's calls.
package dev.silvergold.simulatedcoasters.rivet;

import net.minecraft.core.Direction;

/** One attachment point on a host: host cell, face and point in the cell. */
public record RivetAnchorKey(RivetHostKey host, Direction face, RivetPlacement.Attachment attachment) {
}
