/*
 * Checks that HeartPactVoicePackManager lists the voice packs found on disk. It also checks that a
 * spoken line is mapped to an audio file through each id kind that HeartPactVoiceIds produces, and
 * through source keys. Manifests and stub audio files are written and the manager is rescanned.
 * findAudio results are then compared with the absolute paths that were written.
 */
package com.example.maidmarriage.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.maidmarriage.ConsoleFixture;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class HeartPactVoicePackTest {
    /**
     * The manifest's id equals the folder name. The format is passed in, so a pack with a format
     * the manager rejects can also be written.
     */
    private static Path pack(String name, int format, String entries) throws IOException {
        Path folder = Files.createDirectories(HeartPactVoicePackManager.voicePackRootDirectory().resolve(name));
        Files.writeString(folder.resolve("voicepack.json"), "{\"format\": " + format + ", \"id\": \"" + name
                + "\", \"language\": \"en_us\", \"entries\": [" + entries + "]}");
        return folder;
    }

    private static Path wav(Path folder, String name) throws IOException {
        // The file holds only four bytes, since only its path is compared. The path is made
        // absolute and normalized, the form that findAudio results are checked against.
        return Files.write(folder.resolve(name), new byte[] {'R', 'I', 'F', 'F'}).toAbsolutePath().normalize();
    }

    @Test
    void packIsListedAndEveryKindOfLineIdFindsItsAudio() throws IOException {
        ConsoleFixture.start().stop();
        String playback = HeartPactVoiceIds.playbackId("maidmarriage:test", "hello", 0, 0, "maid", "Hello!");
        Path folder = pack("demo", 1, "{\"id\": \"" + playback + "\", \"file\": \"a.wav\"},"
                + "{\"id\": \"" + HeartPactVoiceIds.textOnlyId("Good night.") + "\", \"file\": \"b.wav\"},"
                + "{\"id\": \"" + HeartPactVoiceIds.legacyTextId("Welcome home") + "\", \"file\": \"c.wav\"},"
                + "{\"sourceKey\": \"Lines/Greet\", \"file\": \"d.wav\"}");
        Path second = pack("second", 1, "{\"id\": \"" + HeartPactVoiceIds.textOnlyId("Only here.") + "\", \"file\": \"e.wav\"}");
        Path secondFile = wav(second, "e.wav");
        // The broken pack has format 2 and an audio file of its own, yet it is left out of the
        // listing below.
        pack("broken", 2, "{\"id\": \"" + playback + "\", \"file\": \"a.wav\"}");
        List<Path> files = List.of(wav(folder, "a.wav"), wav(folder, "b.wav"), wav(folder, "c.wav"), wav(folder, "d.wav"));
        wav(HeartPactVoicePackManager.voicePackRootDirectory().resolve("broken"), "a.wav");
        HeartPactVoicePackManager.rescan();

        assertEquals(List.of("demo", "second"), HeartPactVoicePackManager.packs().stream().map(HeartPactVoicePack::id).toList());
        assertEquals(files.get(0), HeartPactVoicePackManager.findAudio("maidmarriage:test", "hello", 0, 0, "maid", "Hello!", null));
        // The text-only id matches even though the scenario, node and indices differ and the text
        // has extra spaces around and inside it.
        assertEquals(files.get(1), HeartPactVoicePackManager.findAudio("x", "y", 3, 1, "maid", " Good  night. ", null));
        assertEquals(files.get(2), HeartPactVoicePackManager.findAudio("x", "y", 0, 0, "maid", "Welcome home", null));
        // The source key matches despite the different case and a backslash in place of the slash,
        // while the text "?" matches no id.
        assertEquals(files.get(3), HeartPactVoicePackManager.findAudio("x", "y", 0, 0, "maid", "?", "lines\\greet"));
        assertEquals(secondFile, HeartPactVoicePackManager.findAudio("x", "y", 0, 0, "maid", "Only here.", null),
                "by default (auto) a line missing from the first pack is found in another");
        // A line that no pack provides yields null.
        assertNull(HeartPactVoicePackManager.findAudio("x", "y", 0, 0, "maid", "Unknown line", null));
    }
}
