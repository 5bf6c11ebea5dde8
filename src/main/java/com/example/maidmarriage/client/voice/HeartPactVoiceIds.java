package com.example.maidmarriage.client.voice;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;

/**
 * The ids a voice pack may file a line's audio under. Each is derived from the line alone, so a pack maker can
 * compute them (the README shows how).
 */
public final class HeartPactVoiceIds {
    private HeartPactVoiceIds() {
    }

    /** Trimmed, lower case, forward slashes, single spaces; empty for no key. */
    public static String normalizeSourceKey(String sourceKey) {
        return sourceKey == null ? "" : sourceKey.trim().toLowerCase(Locale.ROOT).replace('\\', '/').replaceAll("\\s+", " ");
    }

    public static String sourceOnlyId(String sourceKey) {
        String normalized = normalizeSourceKey(sourceKey);
        return normalized.isEmpty() ? "" : "source_" + hash(normalized);
    }

    public static String playbackId(String scenarioId, String nodeId, int lineIndex, int structuredIndex,
                                    String speaker, String text) {
        return "line_" + hash(String.join("|", String.valueOf(scenarioId), String.valueOf(nodeId),
                Integer.toString(lineIndex), Integer.toString(structuredIndex), String.valueOf(speaker), normalizeText(text)));
    }

    public static String textOnlyId(String text) {
        String normalized = normalizeText(text);
        return normalized.isEmpty() ? "" : "text_" + hash(normalized);
    }

    /** The id older packs used: the hex hash code of the raw text. */
    public static String legacyTextId(String text) {
        return text == null || text.isBlank() ? "" : "legacy_" + Integer.toHexString(text.hashCode());
    }

    private static String normalizeText(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    // First 16 hex digits of the SHA-256 of the UTF-8 text.
    private static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest).substring(0, 16);
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
