package com.example.maidmarriage.core.time;

/** Small clock abstraction used by scheduling logic. */
public interface DomainClock {
    long gameTick();

    /** Index of the current day. */
    long dayIndex();

    /** Position inside the current day, in ticks. */
    long dayTime();

    /** Daytime is the first 12,000 ticks of the day. */
    default boolean isDaytime() {
        return dayTime() >= 0 && dayTime() < 12_000;
    }
}
