package com.example.maidmarriage.client.dialoguesystem;

import com.example.maidmarriage.config.ModConfigs;

import java.util.Locale;

import net.minecraft.client.Minecraft;

/** The language dialogue text is shown in: the configured dialogue language, else the client's language. */
public final class DialogueLocaleResolver {
    private DialogueLocaleResolver() {
    }

    public static String currentLanguage() {
        String configured = ModConfigs.dialogueLanguage();
        if (configured != null && !configured.isBlank()) {
            return configured.trim().toLowerCase(Locale.ROOT);
        }
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft == null ? "en_us" : minecraft.m_91102_().m_264236_();
    }
}
