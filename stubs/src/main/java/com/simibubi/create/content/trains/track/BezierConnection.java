// Stand-in for com.simibubi.create.content.trains.track.BezierConnection (Create): plain, written from the mod's calls.
package com.simibubi.create.content.trains.track;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** A curved track piece between two block entities: their positions, the curve's end points and end axes. */
public class BezierConnection {
    public final Couple<BlockPos> bePositions;
    public final Couple<Vec3> starts;
    public final Couple<Vec3> axes;

    public BezierConnection(Couple<BlockPos> bePositions, Couple<Vec3> starts, Couple<Vec3> axes) {
        this.bePositions = bePositions;
        this.starts = starts;
        this.axes = axes;
    }
}
