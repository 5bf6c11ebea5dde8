package com.example.maidmarriage.platform.event;

import com.example.maidmarriage.api.event.HeartPactEvent;

/** Typed publication and subscription of HeartPact events. */
public interface EventService {
    <T extends HeartPactEvent> EventSubscription subscribe(
            Class<T> type, EventListener<? super T> listener);

    void publish(HeartPactEvent event);
}
