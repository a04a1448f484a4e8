// Stand-in for com.mojang.brigadier.suggestion.Suggestion (Brigadier): plain, written from the mod's calls.
package com.mojang.brigadier.suggestion;

/** Stand-in: the text to put at start (the real one keeps a StringRange). */
public record Suggestion(int start, String text) {
    /** The input with this suggestion applied from its start. */
    public String apply(String input) { return input.substring(0, Math.min(start, input.length())) + text; }
}
