/*
 * Builds a resolved copy of one entry under a logic root's "resources" object, replacing each lone
 * {"$text": key} object with that key's string from a locale table. readTexts builds that table
 * from a locale root's "texts" object, and resolve walks the chosen resource through
 * resolveElement. resolveElement carries a path such as "intro.lines[2]" for error messages and
 * builds new arrays and objects, leaving the input tree unchanged. Missing inputs, malformed
 * references and unknown keys all raise IllegalArgumentException.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves one logical Story V2 JSON resource inside a merged logic/texts resource root.
 *
 * <p>Objects of the form {@code {"$text": "key"}} are replaced by the matching entry of the
 * locale text table.
 */
public final class StoryV2ResourceResolver {
    private static final String TEXT_REFERENCE_FIELD = "$text";

    /**
     * Merges one resource with its locale text table and returns a resolved copy of the Story V2
     * definition.
     */
    public JsonObject resolve(JsonObject logicRoot, String resourcePath, Map<String, String> texts) {
        if (logicRoot == null || resourcePath == null || resourcePath.isBlank()) {
            throw new IllegalArgumentException("Story V2 logic and resource path are required");
        }
        JsonObject resources = requireObject(logicRoot, "resources");
        JsonElement resource = resources.get(resourcePath);
        if (resource == null || !resource.isJsonObject()) {
            throw new IllegalArgumentException("Story V2 resource is missing: " + resourcePath);
        }
        // A null table acts as empty, so any reference then fails as missing text; the resource
        // path seeds error paths.
        JsonElement resolved = resolveElement(resource, texts == null ? Map.of() : texts, resourcePath);
        // If the resource is itself a lone $text reference, the result is a string and this call
        // throws.
        return resolved.getAsJsonObject();
    }

    /** Reads the string entries of the locale root's {@code texts} object. */
    public Map<String, String> readTexts(JsonObject localeRoot) {
        if (localeRoot == null) return Map.of();
        JsonElement textsElement = localeRoot.get("texts");
        if (textsElement == null || !textsElement.isJsonObject()) return Map.of();
        Map<String, String> result = new LinkedHashMap<>();
        textsElement.getAsJsonObject().entrySet().forEach(entry -> {
            JsonElement value = entry.getValue();
            // Numbers, booleans, arrays and nested objects under "texts" are skipped without
            // error.
            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                result.put(entry.getKey(), value.getAsString());
            }
        });
        return Map.copyOf(result);
    }

    private JsonElement resolveElement(JsonElement source, Map<String, String> texts, String path) {
        if (source == null || source.isJsonNull()) return source;
        if (source.isJsonArray()) {
            JsonArray result = new JsonArray();
            int index = 0;
            for (JsonElement child : source.getAsJsonArray()) {
                // Post-increment gives zero-based indexes, so the third element reports as "[2]".
                result.add(resolveElement(child, texts, path + "[" + index++ + "]"));
            }
            return result;
        }
        // Only strings, numbers and booleans reach here; they are copied rather than shared.
        if (!source.isJsonObject()) return source.deepCopy();

        JsonObject object = source.getAsJsonObject();
        // Exactly one field is required: {"$text":"k","id":1} is walked as an ordinary object,
        // keeping "$text" as a plain field.
        if (object.size() == 1 && object.has(TEXT_REFERENCE_FIELD)) {
            JsonElement keyElement = object.get(TEXT_REFERENCE_FIELD);
            if (keyElement == null || !keyElement.isJsonPrimitive()
                    || !keyElement.getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException("Invalid Story V2 text reference at " + path);
            }
            String key = keyElement.getAsString();
            String text = texts.get(key);
            if (text == null) {
                throw new IllegalArgumentException("Missing Story V2 locale text '" + key
                        + "' at " + path);
            }
            return new JsonPrimitive(text);
        }

        JsonObject result = new JsonObject();
        object.entrySet().forEach(entry -> result.add(entry.getKey(),
                resolveElement(entry.getValue(), texts, path + "." + entry.getKey())));
        return result;
    }

    private JsonObject requireObject(JsonObject parent, String field) {
        JsonElement value = parent.get(field);
        if (value == null || !value.isJsonObject()) {
            throw new IllegalArgumentException("Story V2 logic requires object field: " + field);
        }
        return value.getAsJsonObject();
    }
}
