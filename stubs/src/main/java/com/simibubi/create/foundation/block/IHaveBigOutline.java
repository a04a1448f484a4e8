// Stand-in for com.simibubi.create.foundation.block.IHaveBigOutline (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.block;

/** Marker: the block's outline may reach beyond its own cube. */
public interface IHaveBigOutline {
}
