/*
 * Loads a voice pack from a directory whose voicepack.json manifest lists WAV entries, and maps
 * several lookup keys per entry to that entry's audio path. load parses the manifest, derives id,
 * name and author with fallbacks, then readEntries resolves each entry's file and indexes it under
 * its id, text hash and source-key variants; find later looks keys up after trimming. An I/O or
 * parse exception, an unsupported format, or a manifest that yields no usable audio makes load
 * return null. The key map is filled only inside load and is only read afterwards.
 */
package com.example.maidmarriage.client.voice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

public final class HeartPactVoicePack {
    /**
     * A missing or non-numeric "format" reads as 0, so such manifests are rejected along with any
     * value other than this.
     */
    private static final int SUPPORTED_FORMAT = 1;
    private static final String DEFAULT_PACK_ID = "winefox";
    private static final String DEFAULT_AUTHOR = "voice_author";

    private final Path directory;
    private final String id;
    private final String name;
    private final String author;
    private final String characterName;
    private final String language;
    private final String scriptName;
    private final String description;
    /**
     * Insertion-ordered; since index uses putIfAbsent, the first entry to claim a key keeps it.
     */
    private final Map<String, Path> audioByKey = new LinkedHashMap<>();

    private HeartPactVoicePack(
        Path directory,
        String id,
        String name,
        String author,
        String characterName,
        String language,
        String scriptName,
        String description
    ) {
        this.directory = directory;
        this.id = id;
        this.name = name;
        this.author = author;
        this.characterName = characterName;
        this.language = language;
        this.scriptName = scriptName;
        this.description = description;
    }

    @Nullable
    public static HeartPactVoicePack load(Path directory) {
        Path manifest = directory.resolve("voicepack.json");
        if (!Files.isRegularFile(manifest)) {
            return null;
        }

        try (Reader reader = Files.newBufferedReader(manifest, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (parsed == null || !parsed.isJsonObject()) {
                return null;
            }

            JsonObject root = parsed.getAsJsonObject();
            int format = getInt(root, "format", 0);
            if (format != SUPPORTED_FORMAT) {
                return null;
            }

            // The directory name becomes the fallback id, e.g. "My Pack" gives "my_pack"; a path
            // with no file name (a filesystem root) uses "voicepack".
            String fallbackId = sanitizeId(directory.getFileName() == null ? "voicepack" : directory.getFileName().toString());
            String manifestId = firstNonBlank(getString(root, "id"), fallbackId);
            String characterName = getString(root, "characterName");
            // The raw manifest id is kept separately because defaultAuthor also inspects it after
            // canonicalisation may have replaced it.
            String id = canonicalPackId(manifestId, characterName);
            HeartPactVoicePack pack = new HeartPactVoicePack(
                directory,
                id,
                firstNonBlank(getString(root, "name"), fallbackId),
                firstNonBlank(getString(root, "author"), defaultAuthor(id, manifestId, characterName)),
                characterName,
                getString(root, "language"),
                normalizeScript(getString(root, "scriptName")),
                getString(root, "description")
            );
            pack.readEntries(root.getAsJsonArray("entries"));
            // A manifest whose entries resolve to no audio is treated the same as no pack.
            return pack.audioByKey.isEmpty() ? null : pack;
        } catch (Exception ignored) {
            return null;
        }
    }

    private void readEntries(@Nullable JsonArray entries) {
        if (entries == null) {
            return;
        }

        // Non-object entries and entries without a resolvable audio file are skipped without
        // affecting the rest.
        for (JsonElement element : entries) {
            if (element == null || !element.isJsonObject()) {
                continue;
            }

            JsonObject entry = element.getAsJsonObject();
            Path audio = resolveAudio(entry);
            if (audio == null) {
                continue;
            }

            // One file is indexed under up to five keys; blank ones are dropped by index, and a
            // key already taken by an earlier entry is not overwritten.
            index(getString(entry, "id"), audio);
            index(getString(entry, "textHash"), audio);
            String sourceKey = getString(entry, "sourceKey");
            index(sourceKey, audio);
            index(HeartPactVoiceIds.normalizeSourceKey(sourceKey), audio);
            index(HeartPactVoiceIds.sourceOnlyId(sourceKey), audio);
        }
    }

    @Nullable
    private Path resolveAudio(JsonObject entry) {
        // Backslashes become slashes so Windows-style paths resolve; the extension check is
        // case-insensitive, so "voice\A.WAV" is accepted as "voice/A.WAV".
        String file = getString(entry, "file").replace('\\', '/');
        if (file.isBlank() || !file.toLowerCase(Locale.ROOT).endsWith(".wav")) {
            return null;
        }

        // Only accept existing files that stay inside the pack directory.
        Path root = directory.toAbsolutePath().normalize();
        // normalize collapses "..", so "../x.wav" lands outside root and fails the startsWith
        // check below.
        Path audio = root.resolve(file).normalize();
        if (!audio.startsWith(root) || !Files.isRegularFile(audio)) {
            return null;
        }

        return audio;
    }

    private void index(String key, Path audio) {
        // Trimmed the same way as in find so lookups match stored keys.
        String normalized = key == null ? "" : key.trim();
        if (!normalized.isBlank()) {
            audioByKey.putIfAbsent(normalized, audio);
        }
    }

    @Nullable
    public Path find(String key) {
        String normalized = key == null ? "" : key.trim();
        return normalized.isBlank() ? null : audioByKey.get(normalized);
    }

    public boolean matchesScript(String expectedScript) {
        String expected = normalizeScript(expectedScript);
        // Both sides pass through normalizeScript, so a null expected compares as "ja_jp", and "
        // JA_JP " matches a pack script of "ja_jp".
        return scriptName.isBlank() || expected.isBlank() || scriptName.equals(expected);
    }

    public Path directory() {
        return directory;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String author() {
        return author;
    }

    public String language() {
        // Falls back to the script name when the manifest gives no language.
        return language.isBlank() ? scriptName : language;
    }

    public String scriptName() {
        return scriptName;
    }

    public int keyCount() {
        return audioByKey.size();
    }

    public String displayName() {
        return name + (characterName.isBlank() ? "" : " / " + characterName);
    }

    public String summary() {
        String by = author.isBlank() ? "unknown" : author;
        String lang = language.isBlank() ? scriptName : language;
        // E.g. name "Fox", no character, no language, script "ja_jp", no author, 3 keys gives "Fox
        // | ja_jp | unknown | 3 keys".
        return displayName() + " | " + lang + " | " + by + " | " + audioByKey.size() + " keys";
    }

    public String description() {
        return description;
    }

    private static String normalizeScript(String value) {
        // Null or blank input yields "ja_jp"; " EN/US " yields "en_us".
        String cleaned = value == null ? "" : value.trim().toLowerCase(Locale.ROOT)
            .replace('\\', '_')
            .replace('/', '_');
        return cleaned.isBlank() ? "ja_jp" : cleaned;
    }

    private static String sanitizeId(String value) {
        String cleaned = value == null ? "" : value.trim().toLowerCase(Locale.ROOT)
            .replace('\\', '_')
            .replace('/', '_')
            .replaceAll("[^a-z0-9_.-]", "_");
        return cleaned.isBlank() ? "voicepack" : cleaned;
    }

    // Variants of the bundled default pack all map to the default pack id.
    private static String canonicalPackId(String value, String characterName) {
        String id = sanitizeId(value);
        String character = sanitizeId(characterName);
        // E.g. "heart_pact_winefox" becomes "winefox", as does "heart_pact_x" when the character
        // name sanitizes to "winefox".
        if (DEFAULT_PACK_ID.equals(id)
            || (id.startsWith("heart_pact_") && id.endsWith("_" + DEFAULT_PACK_ID))
            || (id.startsWith("heart_pact_") && DEFAULT_PACK_ID.equals(character))) {
            return DEFAULT_PACK_ID;
        }
        return id;
    }

    private static String defaultAuthor(String id, String rawId, String characterName) {
        String sanitizedRaw = sanitizeId(rawId);
        String character = sanitizeId(characterName);
        // Checks the canonical id, the sanitized raw id and the character; otherwise returns ""
        // and summary then shows "unknown".
        if (DEFAULT_PACK_ID.equals(id)
            || DEFAULT_PACK_ID.equals(character)
            || (sanitizedRaw.startsWith("heart_pact_") && sanitizedRaw.endsWith("_" + DEFAULT_PACK_ID))) {
            return DEFAULT_AUTHOR;
        }
        return "";
    }

    private static String firstNonBlank(String first, String second) {
        // A null second value is returned as "" so callers never get null.
        return first != null && !first.isBlank() ? first : (second == null ? "" : second);
    }

    private static int getInt(JsonObject object, String key, int fallback) {
        try {
            // A value getAsInt can't convert, such as a non-numeric string, also returns the
            // fallback.
            return object.has(key) ? object.get(key).getAsInt() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String getString(JsonObject object, String key) {
        // Missing, JSON null, or values getAsString rejects (objects, most arrays) all become "",
        // so callers never handle null strings.
        if (object == null || key == null || !object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        try {
            return object.get(key).getAsString();
        } catch (Exception ignored) {
            return "";
        }
    }
}
