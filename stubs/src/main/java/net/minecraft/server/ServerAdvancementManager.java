// Stand-in for Minecraft 1.20.1's net.minecraft.server.ServerAdvancementManager (not the real class): advancements
// loaded from the data folders on the classpath when first asked for.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;

public class ServerAdvancementManager {
    private static final ClasspathResourceManager DATA = new ClasspathResourceManager("data");
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    public Advancement m_136041_(ResourceLocation id) {
        // Read from the classpath on first request; Minecraft loads all advancements when data is
        // reloaded.
        return loaded.computeIfAbsent(id, ServerAdvancementManager::load);
    }

    private static Advancement load(ResourceLocation id) {
        Optional<Resource> resource = DATA.m_213713_(new ResourceLocation(id.m_135827_(), "advancements/" + id.m_135815_() + ".json"));
        if (resource.isEmpty()) {
            return null;
        }
        try (InputStream stream = resource.get().m_215507_()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            return new Advancement(id, json.getAsJsonObject("criteria").keySet());
        } catch (Exception exception) {
            // Minecraft logs a broken file and skips it instead of throwing.
            throw new IllegalStateException("Cannot read advancement " + id, exception);
        }
    }
}
