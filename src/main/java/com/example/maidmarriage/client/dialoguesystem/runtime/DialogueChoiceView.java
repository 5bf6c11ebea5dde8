/*
 * Immutable record with one dialogue choice's id, display text and availability flag.
 */
package com.example.maidmarriage.client.dialoguesystem.runtime;

public record DialogueChoiceView(
        String id,
        String title,
        String description,
        boolean available
) {
}
