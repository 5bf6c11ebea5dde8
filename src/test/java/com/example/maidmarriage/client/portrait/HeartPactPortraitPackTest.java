/*
 * Checks how HeartPactPortraitPackManager picks portrait textures from a pack folder on disk that
 * is chosen by config id, and when it falls back instead. The pack files are written and the
 * manager is rescanned. Then resolve is called with either a texture path or a portrait and
 * expression, together with a fallback location.
 */
package com.example.maidmarriage.client.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.config.ModConfigs;

import hostconsole.HostConsole;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class HeartPactPortraitPackTest {
    private static final ResourceLocation FALLBACK = new ResourceLocation("maidmarriage", "textures/gui/fallback.png");

    /**
     * Writes 24 bytes in all: the 8-byte PNG signature and an IHDR header declaring 64 by 64
     * pixels, with no image data.
     */
    private static void png(Path file) throws IOException {
        ByteBuffer bytes = ByteBuffer.allocate(24).put(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'})
                .putInt(13).put(new byte[] {'I', 'H', 'D', 'R'}).putInt(64).putInt(64);
        Files.write(file, bytes.array());
    }

    @Test
    void configuredPackResolvesPortraitsElseTheBuiltInPack() throws IOException {
        HostConsole console = ConsoleFixture.start("join alice");
        Path pack = Files.createDirectories(HeartPactPortraitPackManager.portraitPackRootDirectory().resolve("mypack"));
        png(pack.resolve("Blush.png"));
        png(pack.resolve("action_v.png"));
        // The manifest maps maid with expression shy to Blush.png. action_v.png has no entry and
        // is reached by its file name.
        Files.writeString(pack.resolve("portraitpack.json"), "{\"format\": 1, \"id\": \"mypack\", \"entries\": ["
                + "{\"portrait\": \"maid\", \"expression\": \"shy\", \"file\": \"Blush.png\"}]}");
        // The rescan comes after the files are in place, so the new pack is part of what the
        // manager sees.
        HeartPactPortraitPackManager.rescan();
        try {
            ModConfigs.setHeartPactPortraitPackId("mypack");
            ResourceLocation shy = HeartPactPortraitPackManager.resolve("", "maid", "shy", FALLBACK);
            assertTrue(shy.m_135815_().startsWith("dynamic/portraitpacks/"), shy.toString());
            // The dynamic location is backed by a texture registered with the client's texture
            // manager.
            assertTrue(Minecraft.m_91087_().m_91097_().texture(shy) != null);
            assertTrue(HeartPactPortraitPackManager.resolve("maidmarriage:textures/gui/action/action_v.png", null, null,
                    FALLBACK).m_135815_().startsWith("dynamic/portraitpacks/"));
            // An expression with no entry in the pack returns the fallback unchanged.
            assertEquals(FALLBACK, HeartPactPortraitPackManager.resolve("", "maid", "angry", FALLBACK));

            ModConfigs.setHeartPactPortraitPackId("winefox");
            // With the winefox id, a bare name resolves to the mod's built-in action texture.
            assertEquals(new ResourceLocation("maidmarriage", "textures/gui/action/action_v.png"),
                    HeartPactPortraitPackManager.resolve("action_v", null, null, FALLBACK));
        } finally {
            // Setting the id back to auto keeps this pack choice from leaking into other tests,
            // even when an assertion fails.
            ModConfigs.setHeartPactPortraitPackId("auto");
        }
        console.stop();
    }
}
