// Stand-in for Minecraft 1.20.1's net.minecraft.locale.Language (not the real class): the en_us texts of every
// assets/<namespace>/lang/en_us.json found on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;

public final class Language {
    private static Language instance;

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    /**
     * Loads the texts lazily from the classpath here; in Minecraft the client sets the instance
     * from the selected language.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = load(ClasspathResourceManager.INSTANCE, "en_us");
        }
        return instance;
    }

    public static Language load(ClasspathResourceManager resources, String languageCode) {
        Map<String, String> texts = new HashMap<>();
        for (String namespace : resources.namespaces()) {
            Optional<Resource> resource = resources.m_213713_(
                    new ResourceLocation(namespace, "lang/" + languageCode + ".json"));
            if (resource.isEmpty()) {
                continue;
            }
            try (InputStream stream = resource.get().m_215507_()) {
                JsonObject object = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    texts.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (Exception exception) {
                // A broken lang file throws here; Minecraft's client logs it and skips that file.
                throw new IllegalStateException("Cannot read lang file of " + namespace, exception);
            }
        }
        return new Language(texts);
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
