/*
 * Finds voice packs as subdirectories of the config voicepacks folder, loads them once in name
 * order, and maps a dialogue line to an audio file path. Every public entry point is synchronized
 * and calls ensureLoaded first, so the shared static pack list is filled before it is read; rescan
 * empties it and loads again. findAudio builds an ordered list of candidate keys and tries the
 * configured pack first. It only searches the other packs that match the configured script name
 * when the setting is blank or "auto", or when the named pack does not exist.
 */
package com.example.maidmarriage.client.voice;

import com.example.maidmarriage.config.ModConfigs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.FMLPaths;

public final class HeartPactVoicePackManager {
    private static final String AUTO_PACK_ID = "auto";
    /**
     * Shared static cache, read and written only from synchronized entry points.
     */
    private static final List<HeartPactVoicePack> PACKS = new ArrayList<>();
    /**
     * Stays true after a failed scan, so the scan is not retried until rescan.
     */
    private static boolean loaded;

    private HeartPactVoicePackManager() {
    }

    public static Path voicePackRootDirectory() {
        return FMLPaths.CONFIGDIR.get().resolve("maidmarriage").resolve("voicepacks");
    }

    public static synchronized void rescan() {
        PACKS.clear();
        loaded = false;
        ensureLoaded();
    }

    public static synchronized List<HeartPactVoicePack> packs() {
        ensureLoaded();
        // Returns a copy, so callers cannot change the cache and a later rescan does not alter the
        // list they already hold.
        return List.copyOf(PACKS);
    }

    public static synchronized String currentSummary() {
        ensureLoaded();
        String selected = ModConfigs.heartPactVoicePackId();
        if (PACKS.isEmpty()) {
            return "no voicepack";
        }
        HeartPactVoicePack pack = selectPack(selected);
        if (pack == null) {
            // For example, a setting of "x" with 3 loaded packs gives "x not found, 3 pack(s)
            // available".
            return selected + " not found, " + PACKS.size() + " pack(s) available";
        }
        return pack.summary();
    }

    @Nullable
    public static synchronized Path findAudio(
        String scenarioId,
        String nodeId,
        int lineIndex,
        int structuredIndex,
        String speaker,
        String text,
        @Nullable String sourceKey
    ) {
        ensureLoaded();
        if (PACKS.isEmpty()) {
            return null;
        }

        List<String> keys = lookupKeys(scenarioId, nodeId, lineIndex, structuredIndex, speaker, text, sourceKey);
        String selected = ModConfigs.heartPactVoicePackId();
        HeartPactVoicePack selectedPack = selectPack(selected);
        // An unknown explicit id gives null here, so the search still goes on through the loop
        // below.
        if (selectedPack != null) {
            Path found = findInPack(selectedPack, keys);
            if (found != null) {
                return found;
            }
            // An explicitly chosen pack never falls back to other packs.
            if (selected != null && !selected.isBlank() && !AUTO_PACK_ID.equals(selected.trim())) {
                return null;
            }
        }

        for (HeartPactVoicePack pack : PACKS) {
            // Skips the pack already searched, and leaves out packs whose script does not match
            // the configured script name.
            if (pack == selectedPack || !pack.matchesScript(ModConfigs.heartPactVoiceScriptName())) {
                continue;
            }
            Path found = findInPack(pack, keys);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }

        // Set before the IO, so an exception leaves an empty list that stays in place until
        // rescan.
        loaded = true;
        Path root = voicePackRootDirectory();
        try {
            // Creating the folder first lets Files.list succeed on a fresh install instead of
            // throwing.
            Files.createDirectories(root);
            try (Stream<Path> children = Files.list(root)) {
                // Sorting by directory name makes the first-match choice in selectPack repeatable.
                // Directories for which load returns null are dropped.
                children
                    .filter(Files::isDirectory)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                    .map(HeartPactVoicePack::load)
                    .filter(pack -> pack != null)
                    .forEach(PACKS::add);
            }
        } catch (IOException ignored) {
            // Any IO failure throws away packs that were already added, leaving none.
            PACKS.clear();
        }
    }

    @Nullable
    private static HeartPactVoicePack selectPack(String selected) {
        // A null or blank setting counts as auto, and ids are trimmed before they are compared.
        String id = selected == null || selected.isBlank() ? AUTO_PACK_ID : selected.trim();
        if (AUTO_PACK_ID.equals(id)) {
            for (HeartPactVoicePack pack : PACKS) {
                if (pack.matchesScript(ModConfigs.heartPactVoiceScriptName())) {
                    return pack;
                }
            }
            // When no pack matches the script, auto uses the first pack by name.
            return PACKS.isEmpty() ? null : PACKS.get(0);
        }

        for (HeartPactVoicePack pack : PACKS) {
            // An exact, case-sensitive match on the pack id.
            if (pack.id().equals(id)) {
                return pack;
            }
        }
        return null;
    }

    @Nullable
    private static Path findInPack(HeartPactVoicePack pack, List<String> keys) {
        // Keys are tried in list order and the first hit wins, so earlier keys take precedence.
        for (String key : keys) {
            Path found = pack.find(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> lookupKeys(
        String scenarioId,
        String nodeId,
        int lineIndex,
        int structuredIndex,
        String speaker,
        String text,
        @Nullable String sourceKey
    ) {
        // Order: raw source key, its normalized form, the source-only id, the full playback id,
        // then the text-only and legacy text ids.
        List<String> keys = new ArrayList<>();
        String normalizedSource = HeartPactVoiceIds.normalizeSourceKey(sourceKey);
        add(keys, sourceKey);
        add(keys, normalizedSource);
        add(keys, HeartPactVoiceIds.sourceOnlyId(normalizedSource));
        add(keys, HeartPactVoiceIds.playbackId(scenarioId, nodeId, lineIndex, structuredIndex, speaker, text));
        add(keys, HeartPactVoiceIds.textOnlyId(text));
        add(keys, HeartPactVoiceIds.legacyTextId(text));
        return keys;
    }

    private static void add(List<String> keys, String value) {
        // Values are trimmed, and blank or repeated ones are skipped. For example, when the
        // normalized source equals the raw key, it is tried only once.
        String normalized = value == null ? "" : value.trim();
        if (!normalized.isBlank() && !keys.contains(normalized)) {
            keys.add(normalized);
        }
    }
}
