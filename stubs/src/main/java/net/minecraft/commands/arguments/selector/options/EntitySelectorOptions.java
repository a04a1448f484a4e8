// Stand-in for net.minecraft.commands.arguments.selector.options.EntitySelectorOptions (Minecraft): plain, written from the mod's calls.
package net.minecraft.commands.arguments.selector.options;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.network.chat.Component;

/** The named selector options ("@a[name=value]"); only those registered (by the mod) exist here. */
public class EntitySelectorOptions {
    private static final Map<String, Option> OPTIONS = new LinkedHashMap<>();

    private record Option(Modifier modifier, Predicate<EntitySelectorParser> canUse) {}

    @FunctionalInterface
    public interface Modifier { void handle(EntitySelectorParser parser) throws CommandSyntaxException; }

    public static void register(String id, Modifier handler, Predicate<EntitySelectorParser> canUse, Component description) {
        OPTIONS.put(id, new Option(handler, canUse));
    }

    /** The option's modifier; unknown or inapplicable options fail the parse at start. */
    public static Modifier get(EntitySelectorParser parser, String id, int start) throws CommandSyntaxException {
        Option option = OPTIONS.get(id);
        String input = parser.getReader().getString();
        if (option == null) { parser.getReader().setCursor(start); throw new CommandSyntaxException("Unknown option '" + id + "'", input, start); }
        if (!option.canUse().test(parser)) { parser.getReader().setCursor(start); throw new CommandSyntaxException("Option '" + id + "' isn't applicable here", input, start); }
        return option.modifier();
    }
}
