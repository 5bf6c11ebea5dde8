/*
 * Five marriage states declared from NONE through MARRIED.
 */
package com.example.maidmarriage.api.marriage;

public enum MarriageStatus {
    NONE,
    PROPOSAL_PENDING,
    ENGAGED,
    CEREMONY_PENDING,
    MARRIED
}
