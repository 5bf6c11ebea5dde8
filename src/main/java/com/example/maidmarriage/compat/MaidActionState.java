package com.example.maidmarriage.compat;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The intimate action each maid is in (hug, head pat, kiss, being lifted) and the game tick it began. Hugs and
 * lifts last until stopped; a pat or a kiss is a moment of {@value #MOMENT_TICKS} ticks.
 */
public final class MaidActionState {
    public static final long MOMENT_TICKS = 40L;

    public enum Action {
        NONE,
        HUG,
        PET,
        KISS,
        LIFT
    }

    public record Entry(Action action, long startGameTime) {
        public static final Entry NONE = new Entry(Action.NONE, 0L);

        /** The action still going on at that game time: a pat or kiss is over after its moment. */
        public Entry at(long gameTime) {
            boolean moment = action == Action.PET || action == Action.KISS;
            return moment && gameTime - startGameTime > MOMENT_TICKS ? NONE : this;
        }
    }

    private static final Map<UUID, Entry> ACTIONS = new ConcurrentHashMap<>();

    private MaidActionState() {
    }

    public static void start(EntityMaid maid, Action action) {
        ACTIONS.put(maid.m_20148_(), new Entry(action, maid.m_9236_().m_46467_()));
        MaidHugManager.syncToClients();
    }

    public static void stop(EntityMaid maid, Action action) {
        ACTIONS.computeIfPresent(maid.m_20148_(), (id, entry) -> entry.action() == action ? null : entry);
        MaidHugManager.syncToClients();
    }

    public static Entry current(EntityMaid maid) {
        return ACTIONS.getOrDefault(maid.m_20148_(), Entry.NONE).at(maid.m_9236_().m_46467_());
    }

    static Map<UUID, Entry> snapshot() {
        return Map.copyOf(ACTIONS);
    }

    static void clear() {
        ACTIONS.clear();
    }
}
