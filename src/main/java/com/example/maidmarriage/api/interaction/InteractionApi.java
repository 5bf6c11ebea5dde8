package com.example.maidmarriage.api.interaction;

import com.example.maidmarriage.api.OperationResult;

/**
 * Interaction check and execution entry point.
 */
public interface InteractionApi {
    InteractionAvailability check(InteractionRequest request);

    OperationResult perform(InteractionRequest request);
}
