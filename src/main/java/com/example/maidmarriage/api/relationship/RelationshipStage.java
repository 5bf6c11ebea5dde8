/*
 * Seven relationship stages declared from STRANGER through MARRIED.
 */
package com.example.maidmarriage.api.relationship;

public enum RelationshipStage {
    STRANGER,
    ACQUAINTANCE,
    FRIEND,
    CLOSE_FRIEND,
    LOVER,
    ENGAGED,
    MARRIED
}
