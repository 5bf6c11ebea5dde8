package com.example.maidmarriage.api.internal;

import com.example.maidmarriage.api.HeartPactApi;
import com.example.maidmarriage.platform.forge.ForgePlatformServices;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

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

        HeartPactApi created = new DefaultHeartPactApi(new ForgePlatformServices());
        if (INSTANCE.compareAndSet(null, created)) {
            return created;
        }
        return INSTANCE.get();
    }

    public static void install(HeartPactApi api) {
        Objects.requireNonNull(api, "api");
        HeartPactApi current;
        do {
            current = INSTANCE.get();
            if (current != null && !(current instanceof DefaultHeartPactApi)) {
                throw new IllegalStateException("A custom Heart Pact API implementation is already installed");
            }
        } while (!INSTANCE.compareAndSet(current, api));
    }

    public static boolean isBootstrapped() {
        return INSTANCE.get() != null;
    }
}
