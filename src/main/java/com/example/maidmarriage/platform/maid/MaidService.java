/*
 * Looks up maids by UUID, giving a facade or an empty Optional.
 */
package com.example.maidmarriage.platform.maid;

import java.util.Optional;
import java.util.UUID;

public interface MaidService {
    Optional<MaidFacade> find(UUID maidId);
    boolean exists(UUID maidId);
}
