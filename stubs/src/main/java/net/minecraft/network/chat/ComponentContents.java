// Stand-in for net.minecraft.network.chat.ComponentContents (Minecraft): plain, written from the mod's calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Stand-in: this node's own plain text. */
    String text();
}
