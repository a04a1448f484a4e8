// Stand-in for com.mojang.brigadier.suggestion.Suggestions (Brigadier): plain, written from the mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) { this.suggestions = List.copyOf(suggestions); }

    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }
    public static Suggestions empty() { return EMPTY; }
}
