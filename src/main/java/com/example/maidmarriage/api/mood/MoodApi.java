/*
 * Per-maid mood access: lookup by maid id, plus integer mood and fatigue adjustments, each tagged
 * with a source id.
 */
package com.example.maidmarriage.api.mood;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.OperationResult;

import java.util.Optional;
import java.util.UUID;

public interface MoodApi {
    Optional<MoodSnapshot> find(UUID maidId);

    OperationResult adjustMood(UUID maidId, int amount, NamespacedId sourceId);

    OperationResult adjustFatigue(UUID maidId, int amount, NamespacedId sourceId);
}
