/*
 * Lists the three intimate actions whose rejection chances the boundary policy computes.
 */
package com.example.maidmarriage.core.interaction;

public enum IntimateAction {
    PET_HEAD,
    HUG,
    KISS
}
