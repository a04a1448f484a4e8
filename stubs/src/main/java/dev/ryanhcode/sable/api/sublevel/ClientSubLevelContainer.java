// Stand-in for dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.client.multiplayer.ClientLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The client level's sub-levels, kept in step with the server's (as the game's sync packets do). */
public class ClientSubLevelContainer extends SubLevelContainer {
    public ClientSubLevelContainer(ClientLevel level) {
        super(level);
    }

    @Override
    public List<ClientSubLevel> getAllSubLevels() {
        List<ClientSubLevel> out = new ArrayList<>();
        for (SubLevel s : super.getAllSubLevels()) out.add((ClientSubLevel) s);
        return out;
    }

    @Override
    public ClientSubLevel getSubLevel(UUID id) {
        return (ClientSubLevel) super.getSubLevel(id);
    }

    /** Stand-in sync: adds copies of new server bodies (same id and plot index), updates poses, removes gone ones. */
    public void syncFrom(SubLevelContainer server) {
        Set<UUID> live = new HashSet<>();
        for (SubLevel s : server.getAllSubLevels()) {
            if (s.isRemoved()) continue;
            live.add(s.getUniqueId());
            ClientSubLevel c = getSubLevel(s.getUniqueId());
            if (c == null) {
                c = new ClientSubLevel((ClientLevel) level, s.getUniqueId(), new LevelPlot(level, s.getPlot().getIndex()));
                c.logicalPose().set(s.logicalPose());
                add(c);
            }
            c.syncFrom(s);
        }
        for (ClientSubLevel c : getAllSubLevels()) if (!live.contains(c.getUniqueId())) remove(c);
    }
}
