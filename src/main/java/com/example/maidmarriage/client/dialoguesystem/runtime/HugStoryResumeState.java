/*
 * Holds at most one pending resume point in a static field: remember stores maid, scenario and
 * node, and consumeIfMatches hands it back once, then clears it.
 */
package com.example.maidmarriage.client.dialoguesystem.runtime;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class HugStoryResumeState {
    @Nullable
    private static PendingResume pendingResume;

    private HugStoryResumeState() {
    }

    public static void remember(@Nullable UUID maidUuid, ResourceLocation scenarioId, String nodeId) {
        // A null or blank argument wipes any earlier entry rather than keeping it, so a stale node
        // cannot be resumed.
        if (maidUuid == null || scenarioId == null || nodeId == null || nodeId.isBlank()) {
            pendingResume = null;
            return;
        }
        pendingResume = new PendingResume(maidUuid, scenarioId, nodeId);
    }

    @Nullable
    public static PendingResume consumeIfMatches(@Nullable UUID maidUuid, ResourceLocation scenarioId) {
        if (pendingResume == null || maidUuid == null || scenarioId == null) {
            return null;
        }
        // On a maid or scenario mismatch the stored point stays untouched for a later matching
        // call.
        if (!maidUuid.equals(pendingResume.maidUuid()) || !scenarioId.equals(pendingResume.scenarioId())) {
            return null;
        }
        PendingResume resolved = pendingResume;
        pendingResume = null;
        return resolved;
    }

    public record PendingResume(UUID maidUuid, ResourceLocation scenarioId, String nodeId) {
    }
}
