// Stand-in for net.minecraft.commands.arguments.selector.EntitySelector (Minecraft): plain, written from the mod's calls.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** What a parsed selector keeps: players or all entities, a result limit, and the options' predicates. */
public class EntitySelector {
    private final boolean playersOnly;
    private final int maxResults;
    private final List<Predicate<Entity>> predicates;

    EntitySelector(boolean playersOnly, int maxResults, List<Predicate<Entity>> predicates) {
        this.playersOnly = playersOnly;
        this.maxResults = maxResults;
        this.predicates = predicates;
    }

    public boolean matches(Entity e) {
        if (playersOnly && !(e instanceof Player)) return false;
        if (!e.isAlive()) return false;
        for (Predicate<Entity> p : predicates) if (!p.test(e)) return false;
        return true;
    }

    /** Stand-in for findEntities(CommandSourceStack): the matching candidates, in order, up to the limit. */
    public List<Entity> findEntities(Iterable<? extends Entity> candidates) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : candidates) if (out.size() < maxResults && matches(e)) out.add(e);
        return out;
    }
}
