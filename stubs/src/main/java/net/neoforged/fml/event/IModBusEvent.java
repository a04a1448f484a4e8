// Stand-in for net.neoforged.fml.event.IModBusEvent (NeoForge FML): plain, written from the mod's calls.
package net.neoforged.fml.event;

/** Marker of the events posted on a mod's own bus (the mod bus is built with this marker type). */
public interface IModBusEvent {
}
