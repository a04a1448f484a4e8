/*
 * Keeps an on/off flag and a strength for each sublevel: the server stores it in the sublevel's
 * user data tag under KEY, and clients keep a copy keyed by sublevel UUID in CLIENT. state() picks
 * the source by side, reading CLIENT on the client and the NBT otherwise, and isOn, strength and
 * holdScale all go through it. set writes the NBT and then sends a one-entry payload to the whole
 * dimension. sendAll sends one player a payload of every stored entry, which replaceClient (clear,
 * then fill) or applyClient (merge) writes into CLIENT.
 */
package dev.garbetra.coasterfins.logic.current;

import dev.garbetra.coasterfins.network.CurrentBuoyancySyncPayload;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CurrentBuoyancy {
    public static final String KEY = "coasterfins:current_buoyancy";

    public static final int DEFAULT_STRENGTH = 50;
    public static final int MIN = 0;
    public static final int MAX = 100;

    /**
     * The compact constructor clamps strength into MIN..MAX for every source (NBT, payload, set),
     * so 150 becomes 100 and -5 becomes 0.
     */
    public record State(boolean on, int strength) {
        public State {
            strength = Mth.clamp(strength, MIN, MAX);
        }
    }

    /**
     * Concurrent so payload handlers and readers can touch it from different threads; entries are
     * dropped only by replaceClient.
     */
    private static final Map<UUID, State> CLIENT = new ConcurrentHashMap<>();

    private CurrentBuoyancy() {
    }

    public static boolean isOn(final SubLevel subLevel) {
        final State state = state(subLevel);
        return state != null && state.on();
    }

    public static int strength(final SubLevel subLevel) {
        final State state = state(subLevel);
        return state == null ? DEFAULT_STRENGTH : state.strength();
    }

    /**
     * Maps strength linearly onto 0.3..4.3, while off or missing gives 1.0; for example, strength
     * 50 gives v = 0.5 and 0.3 + 0.5 × 4.0 = 2.3, and strength 0 gives 0.3.
     */
    public static double holdScale(final SubLevel subLevel) {
        final State state = state(subLevel);
        if (state == null || !state.on()) {
            return 1.0;
        }
        final double v = state.strength() / (double) MAX;
        return Mth.lerp(v, 0.3, 4.3);
    }

    /**
     * A null level is not treated as client side, so it falls through to read.
     */
    public static State state(final SubLevel subLevel) {
        if (subLevel == null) {
            return null;
        }
        if (subLevel.getLevel() != null && subLevel.getLevel().isClientSide) {
            return CLIENT.get(subLevel.getUniqueId());
        }
        return read(subLevel);
    }

    /**
     * Returns null for non-server sublevels, a missing or non-compound entry (type id 10 is
     * compound), or any exception, so callers fall back to off and DEFAULT_STRENGTH.
     */
    public static State read(final SubLevel subLevel) {
        if (!(subLevel instanceof ServerSubLevel serverSubLevel)) {
            return null;
        }
        try {
            final CompoundTag root = serverSubLevel.getUserDataTag();
            if (root == null || !root.contains(KEY, 10)) {
                return null;
            }
            final CompoundTag tag = root.getCompound(KEY);
            // An entry without "str" gets the default of 50.
            final int str = tag.contains("str") ? tag.getInt("str") : DEFAULT_STRENGTH;
            return new State(tag.getBoolean("on"), str);
        } catch (final Exception ignored) {
            return null;
        }
    }

    public static void set(final ServerSubLevel subLevel, final boolean on, final int strength) {
        final State state = new State(on, strength);
        try {
            final CompoundTag root = subLevel.getUserDataTag();
            // Copies the root so other keys survive and the current tag is not changed in place
            // before setUserDataTag.
            final CompoundTag next = root == null ? new CompoundTag() : root.copy();
            final CompoundTag tag = new CompoundTag();
            tag.putBoolean("on", state.on());
            tag.putInt("str", state.strength());
            next.put(KEY, tag);
            subLevel.setUserDataTag(next);
        } catch (final Exception ignored) {
            // Returning here skips the sync, so clients are only told about states that were
            // stored.
            return;
        }
        syncOne(subLevel, state);
    }

    public static void putClient(final UUID id, final boolean on, final int strength) {
        CLIENT.put(id, new State(on, strength));
    }

    public static void replaceClient(final List<CurrentBuoyancySyncPayload.Entry> entries) {
        CLIENT.clear();
        applyClient(entries);
    }

    public static void applyClient(final List<CurrentBuoyancySyncPayload.Entry> entries) {
        for (final CurrentBuoyancySyncPayload.Entry e : entries) {
            CLIENT.put(e.id(), new State(e.on(), e.strength()));
        }
    }

    public static void sendAll(final ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        PacketDistributor.sendToPlayer(player, dump(level));
    }

    /**
     * Only sublevels with a stored entry are listed; a level without a server container yields an
     * empty list.
     */
    public static CurrentBuoyancySyncPayload dump(final ServerLevel level) {
        final List<CurrentBuoyancySyncPayload.Entry> entries = new ArrayList<>();
        final SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container instanceof ServerSubLevelContainer serverContainer) {
            for (final ServerSubLevel sub : serverContainer.getAllSubLevels()) {
                final State st = read(sub);
                if (st != null) {
                    entries.add(new CurrentBuoyancySyncPayload.Entry(sub.getUniqueId(), st.on(), st.strength()));
                }
            }
        }
        return new CurrentBuoyancySyncPayload(true, entries);
    }

    /**
     * Sends to players in the sublevel's dimension only, with the flag false, unlike dump's true.
     */
    private static void syncOne(final ServerSubLevel subLevel, final State state) {
        if (!(subLevel.getLevel() instanceof ServerLevel level)) {
            return;
        }
        PacketDistributor.sendToPlayersInDimension(
                level,
                new CurrentBuoyancySyncPayload(
                        false,
                        List.of(new CurrentBuoyancySyncPayload.Entry(
                                subLevel.getUniqueId(), state.on(), state.strength()))));
    }
}
