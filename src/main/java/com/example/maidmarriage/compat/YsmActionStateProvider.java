package com.example.maidmarriage.compat;

import com.example.maidmarriage.entity.LiftProxyEntity;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;
import java.util.UUID;

/** Client: the intimate action each maid is in, as the server last told, for Yes Steve Model's Molang queries. */
public final class YsmActionStateProvider {
    private static volatile Map<UUID, MaidActionState.Entry> actions = Map.of();

    private YsmActionStateProvider() {
    }

    public static void update(Map<UUID, MaidActionState.Entry> latest) {
        actions = Map.copyOf(latest);
    }

    /** The current action as a number: 0 none, 1 hug, 2 head pat, 3 kiss, 4 lift. */
    public static int action(EntityMaid maid) {
        return current(maid).action().ordinal();
    }

    public static boolean isHug(EntityMaid maid) {
        return current(maid).action() == MaidActionState.Action.HUG;
    }

    public static boolean isKiss(EntityMaid maid) {
        return current(maid).action() == MaidActionState.Action.KISS;
    }

    public static boolean isPet(EntityMaid maid) {
        return current(maid).action() == MaidActionState.Action.PET;
    }

    public static boolean isLift(EntityMaid maid) {
        return maid.m_20202_() instanceof LiftProxyEntity;
    }

    /** Seconds since the current action began, 0 without one. */
    public static float actionTime(EntityMaid maid) {
        MaidActionState.Entry entry = current(maid);
        return entry.action() == MaidActionState.Action.NONE
                ? 0.0F : (maid.m_9236_().m_46467_() - entry.startGameTime()) / 20.0F;
    }

    private static MaidActionState.Entry current(EntityMaid maid) {
        return actions.getOrDefault(maid.m_20148_(), MaidActionState.Entry.NONE).at(maid.m_9236_().m_46467_());
    }
}
