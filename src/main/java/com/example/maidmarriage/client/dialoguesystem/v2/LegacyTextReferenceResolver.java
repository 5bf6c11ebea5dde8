/*
 * Turns raw story strings into text references and later looks up the string for a reference.
 * `resolve` either reads an explicit key written after "@", or stores the raw text in a
 * caller-supplied, mutable inline map under a generated key. `resolveValue` prefers the localized
 * table and falls back to that inline map.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LegacyTextReferenceResolver {
    private static final Pattern EXPLICIT_KEY = Pattern.compile(
            "[A-Za-z0-9_.:/-]+");
    /**
     * Matches "${name}" or "{name}", where the name starts with a letter or underscore and may
     * contain dots.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile(
            "\\$?\\{([A-Za-z_][A-Za-z0-9_.]*)}");

    public Optional<LegacyStoryProgram.TextReference> resolve(
            String raw,
            String generatedKey,
            Map<String, String> inlineText
    ) {
        // A null or blank input yields no reference, not an error.
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        String key;
        if (raw.startsWith("@")) {
            // For example, "@ menu.title " gives the key "menu.title". Neither braces nor "$" can
            // pass `EXPLICIT_KEY`, so explicit references always get an empty placeholder list.
            key = raw.substring(1).trim();
            if (!EXPLICIT_KEY.matcher(key).matches()) {
                throw new IllegalArgumentException("Invalid explicit text key: " + raw);
            }
        } else {
            key = generatedKey;
            // Registering identical text twice under one key is accepted; different text under the
            // same key throws.
            String previous = inlineText.putIfAbsent(key, raw);
            if (previous != null && !previous.equals(raw)) {
                throw new IllegalArgumentException("Text key collision: " + key);
            }
        }
        return Optional.of(new LegacyStoryProgram.TextReference(key, placeholders(raw)));
    }

    public String resolveValue(
            LegacyStoryProgram.TextReference reference,
            Map<String, String> localizedText,
            Map<String, String> inlineText
    ) {
        // Null maps are treated as missing; a key absent from both maps throws.
        String localized = localizedText == null ? null : localizedText.get(reference.key());
        if (localized != null) {
            return localized;
        }
        String fallback = inlineText == null ? null : inlineText.get(reference.key());
        if (fallback == null) {
            throw new IllegalArgumentException("Missing text key: " + reference.key());
        }
        return fallback;
    }

    private List<String> placeholders(String value) {
        Matcher matcher = PLACEHOLDER.matcher(value);
        // The set removes duplicates while keeping first-seen order: "{a} {b} ${a}" yields [a, b].
        Set<String> result = new LinkedHashSet<>();
        while (matcher.find()) {
            result.add(matcher.group(1));
        }
        return new ArrayList<>(result);
    }
}
