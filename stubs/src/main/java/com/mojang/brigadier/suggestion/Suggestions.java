// Stand-in for com.mojang.brigadier.suggestion.Suggestions (Brigadier): plain, written from the mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) { this.suggestions = List.copyOf(suggestions); }

    public List<Suggestion> getList() { return suggestions; }
}
