/*
 * Looks up guide text for the client's current language in the mod's lang JSON files and wraps it
 * in a chat text component. A key is tried in the current locale, then en_us, then zh_cn, and the
 * key itself is shown if none has it. Any arguments are then applied with String.format. Each
 * locale's file is read once and cached, so a failed or missing load stays empty for that locale.
 */
package com.example.maidmarriage.client;

import com.example.maidmarriage.client.dialoguesystem.DialogueLocaleResolver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

final class GuideLocaleText {
    /**
     * Keyed by locale code; entries are never removed.
     */
    private static final Map<String, Map<String, String>> CACHE = new LinkedHashMap<>();

    private GuideLocaleText() {
    }

    static Component text(String key, Object... arguments) {
        String locale = DialogueLocaleResolver.currentLanguage();
        String value = value(locale, key);
        // Example: with locale fr_fr and the key only in zh_cn, lookups go fr_fr, en_us, then
        // zh_cn; the equality checks avoid querying the same locale twice.
        if (value == null && !"en_us".equals(locale)) {
            value = value("en_us", key);
        }
        if (value == null && !"zh_cn".equals(locale)) {
            value = value("zh_cn", key);
        }
        String resolved = value == null ? key : value;
        // With no arguments the text is never formatted, so a literal % survives untouched.
        if (arguments != null && arguments.length > 0) {
            try {
                // Locale.ROOT keeps number output the same whatever the JVM default locale is.
                resolved = String.format(Locale.ROOT, resolved, arguments);
            } catch (Exception ignored) {
                // Keep the unformatted pattern if formatting fails.
            }
        }
        return Component.m_237113_(resolved);
    }

    private static String value(String locale, String key) {
        return values(locale).get(key);
    }

    private static Map<String, String> values(String locale) {
        return CACHE.computeIfAbsent(locale, GuideLocaleText::load);
    }

    private static Map<String, String> load(String locale) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a client instance nothing can be read, and this empty map is cached for the
        // locale.
        if (minecraft == null) {
            return Map.of();
        }
        ResourceLocation location = new ResourceLocation("maidmarriage", "lang/" + locale + ".json");
        Optional<Resource> resource = minecraft.m_91098_().m_213713_(location);
        if (resource.isEmpty()) {
            return Map.of();
        }
        try (InputStreamReader reader = new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, String> values = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Only string values are kept; numbers, arrays and nested objects are dropped.
                if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()) {
                    values.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            // Any read or parse error, including a non-object root, yields an empty map instead.
            return Map.copyOf(values);
        } catch (Exception ignored) {
            return Map.of();
        }
    }
}
