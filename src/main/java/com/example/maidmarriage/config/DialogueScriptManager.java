/*
 * Builds the chat component for a message key. componentForPlayer asks scriptedText for an
 * override and, if one exists, fills its placeholders with format; otherwise the key and its raw
 * arguments go to m_237110_ unchanged. The script file is located and parsed again on every call.
 */
package com.example.maidmarriage.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Resolves the text a player is shown for a message key. A dialogue script configured by
 * {@code dialogueScriptPath} (a key-to-text JSON file, or a folder of {@code <language>.json} files, relative to
 * the config folder) overrides the built-in lines; keys it lacks fall back to the language file.
 */
public final class DialogueScriptManager {
    private static final String DEFAULT_LANGUAGE = "en_us";

    private DialogueScriptManager() {
    }

    public static Component componentForPlayer(ServerPlayer player, String key, Object... args) {
        String scripted = scriptedText(key);
        return scripted == null ? Component.m_237110_(key, args) : Component.m_237113_(format(scripted, args));
    }

    private static String scriptedText(String key) {
        String configured = ModConfigs.dialogueScriptPath();
        // A blank path turns scripts off, so every key goes to the language file.
        if (configured == null || configured.isBlank()) {
            return null;
        }
        Path path = FMLPaths.CONFIGDIR.get().resolve(configured);
        if (Files.isDirectory(path)) {
            String language = ModConfigs.dialogueLanguage();
            // A folder picks its file by dialogueLanguage, falling back to en_us; for example, a
            // folder named scripts with language ja_jp reads scripts/ja_jp.json.
            path = path.resolve((language == null || language.isBlank() ? DEFAULT_LANGUAGE : language) + ".json");
        }
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject texts = root.getAsJsonObject();
            // Only primitive values are used; a key mapped to an object or array falls back to the
            // language file, and so does any read or parse error caught below.
            return texts.has(key) && texts.get(key).isJsonPrimitive() ? texts.get(key).getAsString() : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    // Same placeholders as language files: %s in order, %1$s by position.
    private static String format(String pattern, Object... args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int index = 0; index < pattern.length(); index++) {
            char current = pattern.charAt(index);
            // end is the next "$s" at or after index, and only the positional branch uses it.
            int end = pattern.indexOf("$s", index);
            if (current != '%' || index + 1 >= pattern.length()) {
                out.append(current);
            } else if (pattern.charAt(index + 1) == 's') {
                out.append(argument(args, next++));
                index++;
            } else if (pattern.charAt(index + 1) == '%') {
                out.append('%');
                index++;
            } else if (end > index + 1 && pattern.substring(index + 1, end).chars().allMatch(Character::isDigit)) {
                out.append(argument(args, Integer.parseInt(pattern.substring(index + 1, end)) - 1));
                index = end + 1;
            } else {
                // Any other % is copied as is, so a sequence such as %d stays in the text.
                out.append(current);
            }
        }
        return out.toString();
    }

    private static String argument(Object[] args, int index) {
        if (index < 0 || index >= args.length) {
            // A missing or out-of-range argument, such as "%s" with no args or "%0$s", adds
            // nothing instead of failing.
            return "";
        }
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }
}
