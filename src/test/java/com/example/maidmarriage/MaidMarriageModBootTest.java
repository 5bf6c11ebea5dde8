/*
 * Checks the mod from outside and inside the test JVM. The first test runs the host console as a
 * child process on a one-line script and looks for the boot, registry, network and server lines it
 * prints. The second boots the in-JVM console and drives the Forge config service through keys
 * built in the test, covering defaults, writes, validation and a foreign namespace.
 */
package com.example.maidmarriage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.platform.config.ConfigKey;
import com.example.maidmarriage.platform.config.ConfigScope;
import com.example.maidmarriage.platform.forge.config.ForgeConfigService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MaidMarriageModBootTest {
    @Test
    void consoleBootsTheModAndShowsItsContent() throws Exception {
        // The script lives in the shared temp game dir, but the child gets a "boot" subfolder as
        // its own game dir, so its world stays apart from the one the in-JVM fixture uses.
        Path script = Files.writeString(ConsoleFixture.GAME_DIR.resolve("boot.txt"), "join alice\n");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dmaidmarriage.gameDir=" + ConsoleFixture.GAME_DIR.resolve("boot"),
                "hostconsole.HostConsole", script.toString())
                .redirectErrorStream(true).start();
        // Output is read to end of stream before waiting, so the child cannot stall on a full
        // pipe; stderr is merged in through redirectErrorStream.
        List<String> lines = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), String.join(File.separator, lines));
        // containsAll ignores order and extra lines; the two network lines also pin the payload
        // indices 0 and 1 on the main channel.
        assertTrue(lines.containsAll(List.of(
                "[boot] maidmarriage 1.0.0 loaded",
                "[registry] item maidmarriage:flower_test_kit",
                "[registry] item maidmarriage:proposal_ring",
                "[registry] item maidmarriage:special_milk_bucket",
                "[registry] mob_effect maidmarriage:safety",
                "[network] maidmarriage:main #0 FavorabilityEffectPayload (PLAY_TO_CLIENT)",
                "[network] maidmarriage:main #1 StartPlayerRomanceRhythmPayload (PLAY_TO_CLIENT)",
                "[server] started",
                "> join alice",
                "[server] stopped")), String.join("\n", lines));
    }

    @Test
    void configServiceReadsAndWritesModConfigsThroughItsKeys() {
        // Starting with no commands still boots the mod, so its configs exist for the service to
        // read.
        ConsoleFixture.start();
        ForgeConfigService config = new ForgeConfigService();
        // The service finds a value by the key's id; the -1.0 write on the lift-height key further
        // down is expected to fail with IllegalArgumentException.
        ConfigKey<Boolean> harem = new ConfigKey<>(NamespacedId.parse("maidmarriage:harem_mode"), Boolean.class,
                ConfigScope.COMMON, false, value -> true);
        ConfigKey<Double> liftHeight = new ConfigKey<>(NamespacedId.parse("maidmarriage:lift_height"), Double.class,
                ConfigScope.COMMON, 0.1D, value -> value >= 0.0D);
        assertEquals(false, config.get(harem));
        assertEquals(0.1D, config.get(liftHeight));
        try {
            // Harem mode is put back in finally because the mod boots once per JVM, so a value
            // left on would reach other tests.
            config.set(harem, true);
            assertTrue(ModConfigs.haremMode());
            assertEquals(true, config.snapshot(ConfigScope.COMMON).get(harem));
        } finally {
            config.set(harem, false);
        }
        assertThrows(IllegalArgumentException.class, () -> config.set(liftHeight, -1.0D));
        // A key outside the maidmarriage namespace is refused even for a read.
        assertThrows(IllegalArgumentException.class, () -> config.get(new ConfigKey<>(
                NamespacedId.parse("othermod:harem_mode"), Boolean.class, ConfigScope.COMMON, false, value -> true)));
        assertEquals(false, config.snapshot(ConfigScope.COMMON).get(harem));
    }
}
