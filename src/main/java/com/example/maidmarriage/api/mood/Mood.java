/*
 * Seven mood levels declared from MISERABLE to DELIGHTED.
 */
package com.example.maidmarriage.api.mood;

public enum Mood {
    MISERABLE,
    SAD,
    TIRED,
    NEUTRAL,
    CONTENT,
    HAPPY,
    DELIGHTED
}
