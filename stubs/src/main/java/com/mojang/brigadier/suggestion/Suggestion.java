// Stand-in for com.mojang.brigadier.suggestion.Suggestion (Brigadier): plain, written from the mod's calls.
package com.mojang.brigadier.suggestion;

/** Stand-in: the text to put at start (the real one keeps a StringRange). */
public record Suggestion(int start, String text) {}
