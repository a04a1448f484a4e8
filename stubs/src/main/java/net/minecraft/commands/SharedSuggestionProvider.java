// Stand-in for net.minecraft.commands.SharedSuggestionProvider (Minecraft): plain, written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** Suggests each candidate that starts with what is typed so far (case-insensitive). */
    static CompletableFuture<Suggestions> suggest(String[] candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String s : candidates) if (s.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(s);
        return builder.buildFuture();
    }
}
