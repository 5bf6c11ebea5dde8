/*
 * Turns a scenario id into a loaded scenario. It maps the id to a JSON resource in the client's
 * resources, reads that file once as UTF-8, and then uses the same text three times: as a
 * DialogueScenario for id and portraits, as a LegacyScenarioDocument, and through
 * LegacyStoryFacade to compile the story bundle.
 */
package com.example.maidmarriage.client.dialoguesystem;

import com.example.maidmarriage.client.dialoguesystem.v2.LegacyScenarioDocument;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStoryBundle;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStoryFacade;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** Loads a scenario from {@code assets/<namespace>/dialogue/scenarios/<path>.json} and compiles its story. */
public final class DialogueScenarioLoader {
    private static final Gson GSON = new Gson();

    private DialogueScenarioLoader() {
    }

    public static LoadedScenario load(ResourceLocation scenarioId) {
        // For example, maidmarriage:intro is read from maidmarriage:dialogue/scenarios/intro.json.
        ResourceLocation file = new ResourceLocation(scenarioId.m_135827_(),
                "dialogue/scenarios/" + scenarioId.m_135815_() + ".json");
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(file);
        // A missing file fails with IllegalArgumentException, and a read error fails with
        // IllegalStateException; neither returns a partial result.
        if (resource.isEmpty()) {
            throw new IllegalArgumentException("Unknown dialogue scenario: " + scenarioId);
        }
        String json;
        try (InputStream stream = resource.get().m_215507_()) {
            json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read dialogue scenario " + scenarioId, exception);
        }
        DialogueScenario scenario = GSON.fromJson(json, DialogueScenario.class);
        // A missing or blank id in the file falls back to the resource id, so "maidmarriage:intro"
        // becomes the scenario's id.
        if (scenario.id == null || scenario.id.isBlank()) {
            scenario.id = scenarioId.toString();
        }
        LegacyScenarioDocument document = GSON.fromJson(json, LegacyScenarioDocument.class);
        // The scenario id's text is passed along with the JSON to the compile.
        LegacyStoryBundle bundle = new LegacyStoryFacade().compileJson(json, scenarioId.toString());
        return new LoadedScenario(scenario, document, bundle);
    }

    public record LoadedScenario(DialogueScenario scenario, LegacyScenarioDocument storyV2Document,
                                 LegacyStoryBundle storyV2Bundle) {
        /**
         * True exactly when the compile produced a bundle.
         */
        public boolean usesStoryV2() {
            return storyV2Bundle != null;
        }
    }
}
