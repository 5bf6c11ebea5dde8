/*
 * Holds one process-wide HeartPactApi in an atomic reference. get lazily creates a
 * DefaultHeartPactApi backed by ForgePlatformServices. install may replace that default with a
 * custom implementation, but never replaces one custom implementation with another. publish and
 * publishFamilyChange act only while the default implementation is installed, because they reach
 * its platform event service and family lookup directly.
 */
package com.example.maidmarriage.api.internal;

import com.example.maidmarriage.api.HeartPactApi;
import com.example.maidmarriage.api.event.FamilyChangedEvent;
import com.example.maidmarriage.api.event.HeartPactEvent;
import com.example.maidmarriage.platform.forge.ForgePlatformServices;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

public final class HeartPactApiProvider {
    private static final AtomicReference<HeartPactApi> INSTANCE = new AtomicReference<>();

    private HeartPactApiProvider() {
    }

    public static HeartPactApi bootstrap() {
        return get();
    }

    public static HeartPactApi get() {
        HeartPactApi current = INSTANCE.get();
        if (current != null) {
            return current;
        }

        // Two threads may both build an instance here; compareAndSet lets only one be stored, and
        // the loser returns the stored one, so every caller of get sees the same object.
        HeartPactApi created = new DefaultHeartPactApi(new ForgePlatformServices());
        if (INSTANCE.compareAndSet(null, created)) {
            return created;
        }
        return INSTANCE.get();
    }

    public static void install(HeartPactApi api) {
        Objects.requireNonNull(api, "api");
        HeartPactApi current;
        // If another thread changes the reference between the read and compareAndSet, the loop
        // repeats the check against the new value, so a racing custom install still triggers the
        // exception.
        do {
            current = INSTANCE.get();
            // Only an empty reference or the default implementation may be replaced; callers that
            // already obtained the default keep using that old object.
            if (current != null && !(current instanceof DefaultHeartPactApi)) {
                throw new IllegalStateException("A custom Heart Pact API implementation is already installed");
            }
        } while (!INSTANCE.compareAndSet(current, api));
    }

    /** Publishes an event, stamped with the platform clock, through the installed API's event service. */
    public static void publish(Function<Instant, HeartPactEvent> event) {
        // When nothing is installed yet or a custom API is installed, the event is dropped and the
        // function is never applied.
        if (INSTANCE.get() instanceof DefaultHeartPactApi api) {
            api.platform().events().publish(event.apply(api.platform().environment().clock().instant()));
        }
    }

    /** Publishes that a member's family changed, once the member belongs to a family. */
    public static void publishFamilyChange(UUID memberId, FamilyChangedEvent.Change change) {
        if (INSTANCE.get() instanceof DefaultHeartPactApi api) {
            // A member with no family produces no event.
            api.families().findByMember(memberId).ifPresent(family ->
                    publish(now -> new FamilyChangedEvent(family.familyId(), memberId, change, now)));
        }
    }

    public static boolean isBootstrapped() {
        return INSTANCE.get() != null;
    }
}
