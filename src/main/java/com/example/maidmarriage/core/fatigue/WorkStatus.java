/*
 * Lists the three work states: working, resting or idle.
 */
package com.example.maidmarriage.core.fatigue;

public enum WorkStatus {
    WORKING,
    RESTING,
    IDLE
}
