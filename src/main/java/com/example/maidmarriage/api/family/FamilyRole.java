/*
 * Relation kinds assigned to members of a family snapshot.
 */
package com.example.maidmarriage.api.family;

public enum FamilyRole {
    PARTNER,
    PARENT,
    CHILD,
    SIBLING,
    GUARDIAN
}
