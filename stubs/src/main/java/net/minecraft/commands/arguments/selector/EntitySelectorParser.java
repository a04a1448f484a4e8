// Stand-in for net.minecraft.commands.arguments.selector.EntitySelectorParser (Minecraft): plain, written from the mod's calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.commands.arguments.selector.options.EntitySelectorOptions;
import net.minecraft.world.entity.Entity;

/**
 * Reads "@p|@a|@r|@s|@e" with an optional "[name=value,...]" list; each option is looked up by name in
 * EntitySelectorOptions and its modifier reads its value and adds predicates.
 */
public class EntitySelectorParser {
    private final StringReader reader;
    private final boolean allowSelectors;
    private final List<Predicate<Entity>> predicates = new ArrayList<>();
    private boolean playersOnly;
    private int maxResults = Integer.MAX_VALUE;

    public EntitySelectorParser(StringReader reader, boolean allowSelectors) { this.reader = reader; this.allowSelectors = allowSelectors; }

    public StringReader getReader() { return reader; }
    public void addPredicate(Predicate<Entity> predicate) { predicates.add(predicate); }
    /** No command line here asks for suggestions, so they are not kept. */
    public void setSuggestions(BiFunction<SuggestionsBuilder, Consumer<SuggestionsBuilder>, CompletableFuture<Suggestions>> suggestions) {}

    public EntitySelector parse() throws CommandSyntaxException {
        int start = reader.getCursor();
        // Unlike the game, which reads a player name or UUID when the input does not start with
        // '@', anything else fails here.
        if (!allowSelectors || !reader.canRead() || reader.peek() != '@') throw new CommandSyntaxException("Expected a selector", reader.getString(), start);
        reader.skip();
        if (!reader.canRead()) throw new CommandSyntaxException("Missing selector type", reader.getString(), reader.getCursor());
        char type = reader.read();
        switch (type) {
            // Unlike the game, @s is limited to players rather than being the executing entity,
            // and no sort order is kept, so @p gives the first match rather than the nearest and
            // @r is not random.
            case 'p', 'r', 's' -> { playersOnly = true; maxResults = 1; }
            case 'a' -> playersOnly = true;
            case 'e' -> {}
            default -> { reader.setCursor(start); throw new CommandSyntaxException("Unknown selector type '@" + type + "'", reader.getString(), start); }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions();
        }
        return new EntitySelector(playersOnly, maxResults, List.copyOf(predicates));
    }

    private void parseOptions() throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int at = reader.getCursor();
            String name = reader.readString();
            EntitySelectorOptions.Modifier modifier = EntitySelectorOptions.get(this, name, at);
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            modifier.handle(this);
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') { reader.skip(); continue; }
            if (!reader.canRead() || reader.peek() != ']') throw new CommandSyntaxException("Expected end of options", reader.getString(), reader.getCursor());
        }
        reader.expect(']');
    }
}
