// Stand-in for net.neoforged.neoforge.event.RegisterCommandsEvent (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Posted each time the server (re)builds its commands; the mod only listens. */
public class RegisterCommandsEvent extends Event {
    public RegisterCommandsEvent() {
    }
}
