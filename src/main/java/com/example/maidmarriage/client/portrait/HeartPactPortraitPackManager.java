/*
 * Loads portrait packs from the subfolders of the config directory and maps a texture name, or a
 * portrait and expression id, to an image location, with a built-in pack as the last resort. The
 * first public call scans each subfolder once and builds a PortraitPack whose key index comes
 * first from an optional manifest and then from every PNG under the folder; the built-in pack is
 * appended unless a scanned pack already uses its id. resolve expands a request into an ordered
 * list of candidate keys and tries the configured pack first. Under the auto id, or when the
 * configured id is unknown, it then tries the remaining packs in folder-name order. Pack images
 * get hashed locations recorded in a shared source map, are read from disk only on first use, and
 * stay cached until rescan releases them.
 */
package com.example.maidmarriage.client.portrait;

import com.example.maidmarriage.config.ModConfigs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Lightweight client-side portrait pack loader.
 */
public final class HeartPactPortraitPackManager {
    /**
     * Pack id meaning "first pack, then any pack". sanitizeId also maps a blank id to it, and a
     * manifest id that sanitizes to it is ignored.
     */
    private static final String AUTO_PACK_ID = "auto";
    /**
     * ensureLoaded adds the built-in pack only when no scanned pack has this id, so a folder or
     * manifest using this id takes its place.
     */
    private static final String DEFAULT_PACK_ID = "winefox";
    private static final String DEFAULT_AUTHOR = "pack_author";
    /**
     * A manifest with another format value is skipped entirely, but the folder's PNG files are
     * still indexed. A missing or non-numeric format counts as this value.
     */
    private static final int SUPPORTED_FORMAT = 1;

    /**
     * Lookup order: scanned folders sorted by name, then the built-in pack if it was added. The
     * auto selection takes element 0.
     */
    private static final List<PortraitPack> PACKS = new ArrayList<>();
    /**
     * Filled only when an image is actually decoded, keyed by normalized absolute path. Its values
     * are the textures that releaseDynamicTextures hands back to the client.
     */
    private static final Map<Path, ResourceLocation> DYNAMIC_TEXTURES = new LinkedHashMap<>();
    /**
     * Filled while packs load, so loadDynamicTexture can tell a pack image from an ordinary
     * resource location, which it returns unchanged.
     */
    private static final Map<ResourceLocation, Path> DYNAMIC_TEXTURE_SOURCES = new LinkedHashMap<>();
    /**
     * Set before scanning, so a scan that throws is not retried until rescan resets it.
     */
    private static boolean loaded;

    private HeartPactPortraitPackManager() {
    }

    public static Path portraitPackRootDirectory() {
        return FMLPaths.CONFIGDIR.get().resolve("maidmarriage").resolve("portraitpacks");
    }

    /**
     * Textures are released and both maps cleared before the packs are dropped, so the reload
     * rebuilds the source map from scratch and leaves no stale location from a removed file.
     */
    public static synchronized void rescan() {
        releaseDynamicTextures();
        PACKS.clear();
        loaded = false;
        ensureLoaded();
    }

    /**
     * For example, a configured id "foo" that matches none of two loaded packs gives "foo not
     * found, 2 pack(s) available".
     */
    public static synchronized String currentSummary() {
        ensureLoaded();
        if (PACKS.isEmpty()) {
            return "no portrait pack";
        }
        String selected = ModConfigs.heartPactPortraitPackId();
        PortraitPack pack = selectPack(selected);
        if (pack == null) {
            return selected + " not found, " + PACKS.size() + " pack(s) available";
        }
        return pack.summary();
    }

    public static synchronized List<PackInfo> packs() {
        ensureLoaded();
        List<PackInfo> result = new ArrayList<>();
        for (PortraitPack pack : PACKS) {
            result.add(pack.info());
        }
        return List.copyOf(result);
    }

    /**
     * Parses rawTexture first; that location, or fallback when the text is blank or unparseable,
     * is returned whenever no pack has a match. If the configured pack exists but misses, only the
     * literal auto id goes on to search the other packs; any other id returns the parsed location
     * at once. If the configured id matches no pack, selectedPack is null and every pack is
     * searched in order.
     */
    public static synchronized ResourceLocation resolve(
            String rawTexture,
            @Nullable String portraitId,
            @Nullable String expressionId,
            ResourceLocation fallback
    ) {
        ResourceLocation vanilla = parseTexture(rawTexture, fallback);
        ensureLoaded();

        if (PACKS.isEmpty()) {
            return vanilla;
        }
        List<String> keys = lookupKeys(rawTexture, vanilla, portraitId, expressionId);
        String selected = ModConfigs.heartPactPortraitPackId();
        PortraitPack selectedPack = selectPack(selected);
        if (selectedPack != null) {
            ResourceLocation found = selectedPack.find(keys);
            if (found != null) {
                // Locations from folder packs are placeholders that are turned into registered
                // textures here. Built-in locations are ordinary resources and are returned as
                // they are.
                return selectedPack.dynamic() ? loadDynamicTexture(found, vanilla) : found;
            }
            if (!AUTO_PACK_ID.equals(selected)) {
                return vanilla;
            }
        }
        for (PortraitPack pack : PACKS) {
            if (pack == selectedPack) {
                continue;
            }
            ResourceLocation found = pack.find(keys);
            if (found != null) {
                return pack.dynamic() ? loadDynamicTexture(found, vanilla) : found;
            }
        }
        return vanilla;
    }

    /**
     * Not synchronized itself; every caller is. An exception anywhere in the listing discards all
     * packs scanned so far. Packs with no indexed keys are dropped.
     */
    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        Path root = portraitPackRootDirectory();
        try {
            Files.createDirectories(root);
            try (Stream<Path> children = Files.list(root)) {
                // Sorting by folder name makes the order repeatable, which decides the auto pack
                // and the fallback order.
                children.filter(Files::isDirectory)
                        .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                        .map(PortraitPack::load)
                        .filter(pack -> pack != null && !pack.isEmpty())
                        .forEach(PACKS::add);
            }
        } catch (Exception ignored) {
            PACKS.clear();
        }
        if (PACKS.stream().noneMatch(pack -> DEFAULT_PACK_ID.equals(pack.id()))) {
            PACKS.add(PortraitPack.builtinWinefox());
        }
    }

    /**
     * Compares against the sanitized id, so "My Pack" matches a pack whose id is "my_pack". A
     * blank or auto value yields the first pack.
     */
    @Nullable
    private static PortraitPack selectPack(String selected) {
        String id = sanitizeId(selected);
        if (AUTO_PACK_ID.equals(id)) {
            return PACKS.isEmpty() ? null : PACKS.get(0);
        }
        for (PortraitPack pack : PACKS) {
            if (pack.id().equals(id)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * The cache key is the normalized path. If the client is unavailable, or the file cannot be
     * read or decoded, fallback is returned and nothing is cached, so the next call tries again.
     */
    private static ResourceLocation loadDynamicTexture(ResourceLocation imageLocation, ResourceLocation fallback) {
        Path source = DYNAMIC_TEXTURE_SOURCES.get(imageLocation);
        if (source == null) {
            return imageLocation;
        }
        Path normalized = source.toAbsolutePath().normalize();
        ResourceLocation cached = DYNAMIC_TEXTURES.get(normalized);
        if (cached != null) {
            return cached;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return fallback;
        }
        try (InputStream stream = Files.newInputStream(normalized)) {
            NativeImage image = NativeImage.m_85058_(stream);
            // This equals imageLocation, because both hash the same normalized absolute path. The
            // texture is therefore registered under the very location the pack handed out.
            ResourceLocation location = dynamicLocation(normalized);
            minecraft.m_91097_().m_118495_(location, new DynamicTexture(image));
            DYNAMIC_TEXTURES.put(normalized, location);
            return location;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * A failure while releasing one texture is ignored so the rest are still released. The maps
     * are cleared even when there is no client.
     */
    private static void releaseDynamicTextures() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            for (ResourceLocation location : DYNAMIC_TEXTURES.values()) {
                try {
                    minecraft.m_91097_().m_118513_(location);
                } catch (Exception ignored) {
                }
            }
        }
        DYNAMIC_TEXTURES.clear();
        DYNAMIC_TEXTURE_SOURCES.clear();
    }

    /**
     * SHA-1 gives 40 lowercase hex characters, which are valid in a resource path. The hashCode
     * fallback gives up to 8 hex characters.
     */
    private static ResourceLocation dynamicLocation(Path imagePath) {
        return new ResourceLocation(
                "maidmarriage",
                "dynamic/portraitpacks/" + sha1(imagePath.toString())
        );
    }

    /**
     * Keys run from most to least specific, and find returns the first hit. For
     * "maidmarriage:textures/gui/emotion/shy.png" with no ids, the list is the full string,
     * "textures/gui/emotion/shy.png", "emotion/shy.png", "shy.png", "shy". After these come
     * "portrait:expression" when both ids are set, then the expression alone.
     */
    private static List<String> lookupKeys(String rawTexture, ResourceLocation parsed, @Nullable String portraitId, @Nullable String expressionId) {
        List<String> keys = new ArrayList<>();
        add(keys, rawTexture);
        if (parsed != null) {
            addTextureKeys(keys, parsed.toString());
            addTextureKeys(keys, parsed.m_135815_());
        }

        String portrait = cleanKey(portraitId);
        String expression = cleanKey(expressionId);
        if (!portrait.isBlank() && !expression.isBlank()) {
            add(keys, portrait + ":" + expression);
        }
        add(keys, expression);
        return keys;
    }

    /**
     * A string with a namespace adds itself, then recurses on the part after the first colon. All
     * filename variants come from that remainder, not from the namespaced form.
     */
    private static void addTextureKeys(List<String> keys, String raw) {
        String cleaned = cleanPath(raw);
        add(keys, cleaned);
        int colon = cleaned.indexOf(':');
        if (colon >= 0 && colon + 1 < cleaned.length()) {
            addTextureKeys(keys, cleaned.substring(colon + 1));
            return;
        }
        add(keys, stripPrefix(cleaned, "textures/gui/"));
        add(keys, stripPrefix(cleaned, "gui/"));

        int slash = cleaned.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < cleaned.length()) {
            String fileName = cleaned.substring(slash + 1);
            add(keys, fileName);
            // Gives the last two path segments. For "textures/gui/emotion/shy.png" that is
            // "emotion/shy.png". When slash is 0, the search starts at -1 and finds nothing.
            int previousSlash = cleaned.lastIndexOf('/', slash - 1);
            if (previousSlash >= 0) {
                add(keys, cleaned.substring(previousSlash + 1));
            }
            add(keys, stripExtension(fileName));
        } else {
            add(keys, stripExtension(cleaned));
        }
    }

    /**
     * Skips blanks and duplicates while keeping first positions, so an earlier, more specific key
     * keeps its priority.
     */
    private static void add(List<String> keys, String value) {
        String key = cleanKey(value);
        if (!key.isBlank() && !keys.contains(key)) {
            keys.add(key);
        }
    }

    /**
     * When the parser yields null for malformed text, the fallback is used instead.
     */
    private static ResourceLocation parseTexture(String raw, ResourceLocation fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        ResourceLocation parsed = ResourceLocation.m_135820_(raw);
        return parsed == null ? fallback : parsed;
    }

    private static String cleanKey(String value) {
        return cleanPath(value);
    }

    /**
     * Lowercasing and turning backslashes into slashes make keys from manifests, Windows paths and
     * lookups compare equal regardless of case or separator.
     */
    private static String cleanPath(String value) {
        if (value == null) {
            return "";
        }
        return value.trim()
                .toLowerCase(Locale.ROOT)
                .replace('\\', '/');
    }

    private static String stripPrefix(String value, String prefix) {
        return value != null && value.startsWith(prefix) ? value.substring(prefix.length()) : value;
    }

    /**
     * A dot at index 0 leaves the name whole: ".png" stays ".png", while "shy.png" becomes "shy".
     */
    private static String stripExtension(String value) {
        int dot = value == null ? -1 : value.lastIndexOf('.');
        return dot <= 0 ? (value == null ? "" : value) : value.substring(0, dot);
    }

    /**
     * For example, "My Pack/v2" becomes "my_pack_v2". Any character outside a-z, 0-9, underscore,
     * dot and hyphen becomes an underscore.
     */
    private static String sanitizeId(String value) {
        String cleaned = value == null
                ? ""
                : value.trim().toLowerCase(Locale.ROOT)
                .replace('\\', '_')
                .replace('/', '_')
                .replaceAll("[^a-z0-9_.-]", "_");
        return cleaned.isBlank() ? AUTO_PACK_ID : cleaned;
    }

    /**
     * The fallback is reached only if the SHA-1 algorithm is unavailable. It is shorter and more
     * prone to collisions, but still lowercase hex.
     */
    private static String sha1(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return HexFormat.of().formatHex(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ignored) {
            return Integer.toHexString(value.hashCode());
        }
    }

    /**
     * id, name and author stay mutable so readManifest can override the values taken from the
     * folder name. imagesByKey keeps the first image indexed for each key.
     */
    private static final class PortraitPack {
        @Nullable
        private final Path directory;
        private String id;
        private String name;
        private String author;
        private final boolean dynamic;
        private final Map<String, ResourceLocation> imagesByKey = new LinkedHashMap<>();

        private PortraitPack(@Nullable Path directory, String id, String name, String author, boolean dynamic) {
            this.directory = directory == null ? null : directory.toAbsolutePath().normalize();
            this.id = id;
            this.name = name;
            this.author = author;
            this.dynamic = dynamic;
        }

        /**
         * Folder packs are dynamic. The manifest is read before the PNG scan, and because index
         * keeps the first mapping, manifest keys win over keys derived from file paths.
         */
        @Nullable
        private static PortraitPack load(Path directory) {
            String fallbackId = sanitizeId(directory.getFileName() == null ? "portraitpack" : directory.getFileName().toString());
            PortraitPack pack = new PortraitPack(directory, fallbackId, fallbackId, "", true);
            pack.readManifest();
            pack.scanSimpleImages();
            return pack;
        }

        /**
         * Not dynamic: each image is indexed under its bare id, group/id, group:id, the full
         * location string, and the keys derived from "group/id.png". For "shy" that adds "shy",
         * "emotion/shy", "emotion:shy", "maidmarriage:textures/gui/emotion/shy.png",
         * "emotion/shy.png" and "shy.png".
         */
        private static PortraitPack builtinWinefox() {
            PortraitPack pack = new PortraitPack(null, DEFAULT_PACK_ID, DEFAULT_PACK_ID, DEFAULT_AUTHOR, false);
            for (String group : List.of("emotion", "action")) {
                String prefix = "textures/gui/" + group + "/";
                for (String id : builtinImageIds(group)) {
                    ResourceLocation texture = new ResourceLocation("maidmarriage", prefix + id + ".png");
                    pack.addTextureKeysToIndex(group + "/" + id + ".png", texture);
                    pack.index(id, texture);
                    pack.index(group + "/" + id, texture);
                    pack.index(group + ":" + id, texture);
                    pack.index(texture.toString(), texture);
                }
            }
            return pack;
        }

        /**
         * A parse error stops processing midway, but entries already indexed stay. An absent
         * author field sets author to an empty string.
         */
        private void readManifest() {
            Path manifest = directory.resolve("portraitpack.json");
            if (!Files.isRegularFile(manifest)) {
                return;
            }
            try (Reader reader = Files.newBufferedReader(manifest, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed == null || !parsed.isJsonObject()) {
                    return;
                }
                JsonObject root = parsed.getAsJsonObject();
                if (getInt(root, "format", SUPPORTED_FORMAT) != SUPPORTED_FORMAT) {
                    return;
                }
                String manifestId = sanitizeId(getString(root, "id"));
                // A missing, blank or "auto" manifest id keeps the id taken from the folder name.
                if (!AUTO_PACK_ID.equals(manifestId)) {
                    this.id = manifestId;
                }
                this.name = firstNonBlank(getString(root, "name"), this.name);
                this.author = getString(root, "author");

                JsonArray entries = root.getAsJsonArray("entries");
                if (entries == null) {
                    return;
                }
                for (JsonElement element : entries) {
                    if (element == null || !element.isJsonObject()) {
                        continue;
                    }
                    JsonObject entry = element.getAsJsonObject();
                    // Entries whose file is blank, is not a PNG, lies outside the folder or does
                    // not exist are skipped.
                    Path image = resolveImage(getString(entry, "file"));
                    if (image == null) {
                        continue;
                    }
                    ResourceLocation texture = dynamicTextureReference(image);
                    // Each image is reachable by its entry id, its expression,
                    // "portrait:expression" when both are set, and every key derived from the
                    // entry's texture string.
                    index(getString(entry, "id"), texture);
                    index(getString(entry, "expression"), texture);
                    String portrait = cleanKey(getString(entry, "portrait"));
                    String expression = cleanKey(getString(entry, "expression"));
                    if (!portrait.isBlank() && !expression.isBlank()) {
                        index(portrait + ":" + expression, texture);
                    }
                    addTextureKeysToIndex(getString(entry, "texture"), texture);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Walks the folder recursively and indexes every PNG file, whether or not the manifest
         * already listed it. The extension test ignores case.
         */
        private void scanSimpleImages() {
            if (!dynamic || directory == null) {
                return;
            }
            try (Stream<Path> stream = Files.walk(directory)) {
                stream.filter(Files::isRegularFile)
                        .filter(path -> path.getFileName() != null)
                        .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                        .forEach(this::indexSimpleImage);
            } catch (Exception ignored) {
            }
        }

        private void indexSimpleImage(Path image) {
            Path normalized = image.toAbsolutePath().normalize();
            // Skips any path that does not normalize to somewhere under the pack folder.
            if (directory == null || !normalized.startsWith(directory)) {
                return;
            }
            // For "emotion/Shy.PNG" the keys are "emotion/shy.png", "shy.png" and "shy".
            String relative = directory.relativize(normalized).toString().replace('\\', '/');
            addTextureKeysToIndex(relative, dynamicTextureReference(normalized));
        }

        @Nullable
        private Path resolveImage(String file) {
            if (directory == null) {
                return null;
            }
            String cleaned = cleanPath(file);
            // The extension test uses the lowercased form, so "A.PNG" passes, while the file
            // itself is resolved using its original case.
            if (cleaned.isBlank() || !cleaned.endsWith(".png")) {
                return null;
            }
            // Reject paths that escape the pack directory
            Path image = directory.resolve(file.trim().replace('\\', '/')).normalize();
            return image.startsWith(directory) && Files.isRegularFile(image) ? image : null;
        }

        /**
         * The same file always yields the same location, so a manifest entry and the scan of that
         * file share one location and one source entry.
         */
        private ResourceLocation dynamicTextureReference(Path image) {
            Path normalized = image.toAbsolutePath().normalize();
            ResourceLocation location = dynamicLocation(normalized);
            DYNAMIC_TEXTURE_SOURCES.put(location, normalized);
            return location;
        }

        private void addTextureKeysToIndex(String texture, ResourceLocation image) {
            List<String> keys = new ArrayList<>();
            addTextureKeys(keys, texture);
            for (String key : keys) {
                index(key, image);
            }
        }

        /**
         * putIfAbsent keeps the first mapping for a key, so earlier sources take priority over
         * later ones.
         */
        private void index(String key, ResourceLocation image) {
            String normalized = cleanKey(key);
            if (!normalized.isBlank()) {
                imagesByKey.putIfAbsent(normalized, image);
            }
        }

        @Nullable
        private ResourceLocation find(List<String> keys) {
            for (String key : keys) {
                ResourceLocation image = imagesByKey.get(key);
                if (image != null) {
                    return image;
                }
            }
            return null;
        }

        private boolean dynamic() {
            return dynamic;
        }

        private String id() {
            return id;
        }

        private boolean isEmpty() {
            return imagesByKey.isEmpty();
        }

        /**
         * For the built-in pack this reads "winefox | pack_author | N keys". A blank author is
         * shown as "unknown".
         */
        private String summary() {
            String by = author == null || author.isBlank() ? "unknown" : author;
            return name + " | " + by + " | " + imagesByKey.size() + " keys";
        }

        private PackInfo info() {
            return new PackInfo(id, name, author, imagesByKey.size());
        }

        /**
         * A value that is not a number, such as "x", falls back, so that manifest is treated as
         * the supported format.
         */
        private static int getInt(JsonObject object, String key, int fallback) {
            try {
                return object.has(key) ? object.get(key).getAsInt() : fallback;
            } catch (Exception ignored) {
                return fallback;
            }
        }

        /**
         * Arrays, objects, null and missing values all give an empty string.
         */
        private static String getString(JsonObject object, String key) {
            if (object == null || key == null || !object.has(key) || object.get(key).isJsonNull()) {
                return "";
            }
            try {
                return object.get(key).getAsString();
            } catch (Exception ignored) {
                return "";
            }
        }

        private static String firstNonBlank(String first, String second) {
            return first == null || first.isBlank() ? (second == null ? "" : second) : first;
        }

        /**
         * Any group other than "action" gets the emotion list.
         */
        private static List<String> builtinImageIds(String group) {
            if ("action".equals(group)) {
                return List.of(
                        "action_cutout",
                        "action_dejected",
                        "action_dizzy",
                        "action_flustered",
                        "action_helpless",
                        "action_shy",
                        "action_smug",
                        "action_touched",
                        "action_v"
                );
            }
            return List.of(
                    "aggrieved",
                    "angry",
                    "angry_shy",
                    "anxious",
                    "are_you_stupid",
                    "cutout",
                    "dizzy",
                    "embarrassed_smile",
                    "furious",
                    "hot_smile",
                    "knowing",
                    "mocking",
                    "sad",
                    "serious",
                    "shocked",
                    "shy",
                    "soft_smile",
                    "sulky",
                    "surprised",
                    "teary",
                    "threatening",
                    "tired",
                    "troubled",
                    "wink"
            );
        }
    }

    /**
     * imageCount is the number of index keys, not distinct images, since one image is indexed
     * under several keys.
     */
    public record PackInfo(String id, String name, String author, int imageCount) {
    }
}
