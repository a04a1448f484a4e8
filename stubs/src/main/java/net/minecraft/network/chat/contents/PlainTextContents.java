// Stand-in for net.minecraft.network.chat.contents.PlainTextContents (Minecraft): plain, written from the mod's calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
}
