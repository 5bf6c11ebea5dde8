/*
 * Abstracts one maid: identity, optional owner, name, life stage, position, optional model and
 * task IDs, and state flags. It also offers two commands, to set sitting and to stop navigation.
 */
package com.example.maidmarriage.platform.maid;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Optional;
import java.util.UUID;

public interface MaidFacade {
    UUID id();
    Optional<UUID> ownerId();
    String displayName();
    MaidLifeStage lifeStage();
    WorldPosition position();
    Optional<NamespacedId> modelId();
    Optional<NamespacedId> activeTaskId();

    boolean isAlive();
    boolean isSitting();
    boolean isSleeping();
    boolean isWorking();

    void setSitting(boolean shouldSit);
    void stopNavigation();
}
