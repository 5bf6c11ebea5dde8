package com.example.maidmarriage;

import hostconsole.HostConsole;
import hostconsole.HostOutput;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Starts the host console with a fresh world in this test JVM; the mod itself boots once per JVM. */
public final class ConsoleFixture {
    public static final Path GAME_DIR;

    static {
        try {
            // One temporary game directory per JVM, shared by every test that uses this fixture.
            GAME_DIR = Files.createTempDirectory("maidmarriage-test");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // Set in the static block, so the property exists before any console starts.
        System.setProperty("maidmarriage.gameDir", GAME_DIR.toString());
        // Lines passed to the sink are discarded; tests read output through drain instead.
        HostOutput.setSink(line -> { });
    }

    private ConsoleFixture() {
    }

    public static HostConsole start(String... commands) {
        HostConsole console = new HostConsole();
        console.start();
        run(console, commands);
        return console;
    }

    /** Runs the commands and returns every line printed since the last call. */
    public static List<String> run(HostConsole console, String... commands) {
        for (String command : commands) {
            console.run(command);
        }
        // Drained after the commands, so the result also holds anything printed since the previous
        // call, including startup output.
        return HostOutput.drain();
    }
}
