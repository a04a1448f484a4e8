// Stand-in for net.neoforged.neoforge.client.event.InputEvent (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Raw input and key-mapping events, posted on the game bus by the client's input handling. */
public abstract class InputEvent extends Event {
    /** A mouse button press/release (GLFW codes) before the game handles it. */
    public abstract static class MouseButton extends InputEvent {
        protected MouseButton(int button, int action) {}

        /** Cancelling swallows the click. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action) { super(button, action); }
        }
    }

    /** A keyboard key event (GLFW key code and action). */
    public static class Key extends InputEvent {
        private final int key;

        public Key(int key, int action) { this.key = key; }

        public int getKey() { return key; }
    }

    /** Attack (0), use (1) or pick-block (2) triggered; cancelling stops the vanilla action (no arm swings here). */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;

        public InteractionKeyMappingTriggered(int button, InteractionHand hand) { this.button = button; }

        public boolean isUseItem() { return button == 1; }
        public void setSwingHand(boolean value) {}
    }
}
