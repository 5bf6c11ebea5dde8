/*
 * Abstraction over the host platform that reports which side is running and supplies a clock and a
 * main-thread executor. It also looks up other loaded mods and their versions by id.
 */
package com.example.maidmarriage.platform;

import com.example.maidmarriage.api.ApiVersion;
import com.example.maidmarriage.api.NamespacedId;

import java.time.Clock;
import java.util.Optional;
import java.util.concurrent.Executor;

public interface PlatformEnvironment {
    Distribution distribution();

    Clock clock();

    Executor mainThreadExecutor();

    boolean isModLoaded(NamespacedId id);

    Optional<ApiVersion> modVersion(NamespacedId id);

    enum Distribution {
        CLIENT,
        DEDICATED_SERVER
    }
}
