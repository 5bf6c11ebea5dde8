/*
 * Routes published events to listeners registered by event class, in a shared map from class to
 * copy-on-write listener lists. Subscribe adds to a list and returns a handle whose close removes
 * it again. Publish sends an event to every list whose class accepts it, and each subscription's
 * active flag keeps closed handles silent.
 */
package com.example.maidmarriage.platform.forge.event;

import com.example.maidmarriage.api.event.HeartPactEvent;
import com.example.maidmarriage.platform.event.EventListener;
import com.example.maidmarriage.platform.event.EventService;
import com.example.maidmarriage.platform.event.EventSubscription;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ForgeEventService implements EventService {

    /**
     * Keyed by the exact class passed to subscribe; close removes a key once its list is empty.
     */
    private final ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<Subscription<?>>> subscriptions = new ConcurrentHashMap<>();

    @Override
    public <T extends HeartPactEvent> EventSubscription subscribe(Class<T> eventType, EventListener<? super T> listener) {
        Objects.requireNonNull(eventType, "eventType");
        Objects.requireNonNull(listener, "listener");
        Subscription<T> subscription = new Subscription<>(eventType, listener);
        // Added inside compute, so a concurrent close cannot drop the list this subscription joins
        subscriptions.compute(eventType, (ignored, listeners) -> {
            CopyOnWriteArrayList<Subscription<?>> joined = listeners == null ? new CopyOnWriteArrayList<>() : listeners;
            joined.add(subscription);
            return joined;
        });
        return subscription;
    }

    @Override
    public void publish(HeartPactEvent event) {
        Objects.requireNonNull(event, "event");
        // Matching uses isInstance, so a listener on HeartPactEvent gets every event, while one on
        // a subtype gets only that subtype and its descendants; an event matching several keys
        // reaches each matching list.
        subscriptions.forEach((eventType, listeners) -> {
            if (eventType.isInstance(event)) {
                listeners.forEach(subscription -> subscription.dispatch(event));
            }
        });
    }

    private final class Subscription<T extends HeartPactEvent> implements EventSubscription {
        private final Class<T> eventType;
        private final EventListener<? super T> listener;
        private final AtomicBoolean active = new AtomicBoolean(true);

        private Subscription(Class<T> eventType, EventListener<? super T> listener) {
            this.eventType = eventType;
            this.listener = listener;
        }

        @Override
        public boolean active() {
            return active.get();
        }

        @Override
        public void close() {
            // compareAndSet lets only the first close run the removal; later calls return at once.
            if (!active.compareAndSet(true, false)) {
                return;
            }
            subscriptions.computeIfPresent(eventType, (ignored, listeners) -> {
                listeners.remove(this);
                return listeners.isEmpty() ? null : listeners;
            });
        }

        private void dispatch(HeartPactEvent event) {
            // Publish may still be iterating a list snapshot that holds a just-closed
            // subscription, so this check keeps it from firing after close.
            if (active()) {
                listener.onEvent(eventType.cast(event));
            }
        }
    }
}
