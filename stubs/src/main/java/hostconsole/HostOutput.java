// Part of the stand-in host console (not Minecraft or Forge): where the stand-ins print what players would see
// (chat, action bar, maid speech, spawns, sounds, particles, network payloads).
package hostconsole;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class HostOutput {
    private static Consumer<String> sink = System.out::println;
    private static final List<String> RECORDED = new ArrayList<>();

    private HostOutput() {
    }

    public static synchronized void print(String line) {
        RECORDED.add(line);
        sink.accept(line);
    }

    public static synchronized void setSink(Consumer<String> newSink) {
        sink = newSink;
    }

    /** Every line printed since the last call; tests read what a run showed through it. */
    public static synchronized List<String> drain() {
        List<String> lines = new ArrayList<>(RECORDED);
        RECORDED.clear();
        return lines;
    }
}
