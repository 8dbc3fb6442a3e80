/*
 * Base for tests that load AntiBot into a StandInProxy in a temporary folder: start writes
 * config.yml before the proxy loads and initializes the plugin, and run feeds console lines and
 * waits for the expected output. System.out is teed into a buffer for the whole test, so count can
 * search everything printed, and the original stream is restored after the proxy shuts down. The
 * other helpers build config and packet text and wrap the lines that mark a pass or a fail.
 */
package pl.galretra.antibot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInProxy;

/**
 * Runs AntiBot in the stand-in proxy as the proxy loads it, with a pre-written config.yml, and keeps what is printed.
 */
public abstract class StandInRun {

    @TempDir
    protected Path dir;
    protected StandInProxy proxy;
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();

    @BeforeEach
    void keepOutput() {
        // Every byte goes both to the buffer and to the real console, with autoflush on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                StandInRun.this.seen.write(b);
                StandInRun.this.original.write(b);
            }
        }, true));
    }

    @AfterEach
    void stop() {
        // The proxy is null when start was never called.
        if (this.proxy != null) this.proxy.shutdown();
        System.setOut(this.original);
    }

    protected static String challenge(String message, String item, String type, String tool) {
        // YAML text for a single challenge under key 0; the values are inserted unquoted.
        return "challenges:\n  0:\n    message: " + message + "\n    item: " + item + "\n    type: " + type + "\n    tool: " + tool + "\n";
    }

    protected void start(String config) throws Exception {
        // The config must exist before loadPlugin so that the plugin finds it when it is loaded.
        Files.createDirectories(this.dir.resolve("plugins/antibot"));
        Files.writeString(this.dir.resolve("plugins/antibot/config.yml"), config);
        this.proxy = new StandInProxy(this.dir, false, System.out);
        this.proxy.loadPlugin(AntiBot.class);
        this.proxy.initialize();
    }

    /** Handles the console line, then expects each text in order. */
    protected void run(String line, String... expected) {
        if (line != null) this.proxy.handle(line);
        // Each text gets up to three seconds, and a failed assertion reports the text that never
        // appeared.
        for (String text : expected) assertTrue(this.proxy.await(text, Duration.ofSeconds(3)), text);
    }

    /** The number in the last printed line the pattern matches. */
    protected int count(String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(this.seen.toString(StandardCharsets.UTF_8));
        // Starting at -1 makes the assertion fail when nothing matches; for example, lines "Sneak
        // 3" and then "Sneak 5" give 5.
        int found = -1;
        while (matcher.find()) found = Integer.parseInt(matcher.group(1));
        assertTrue(found > 0, regex);
        return found;
    }

    /** A block position as the packets carry it (x 26 bits, z 26 bits, y 12 bits), in hex. */
    protected static String at(long x, long y, long z) {
        // For example, at(1, 2, 3) gives 0000004000003002; negative values are masked to their
        // field width, so z of -4 becomes 0x3FFFFFC.
        return String.format("%016x", (x & 0x3FFFFFF) << 38 | (z & 0x3FFFFFF) << 12 | (y & 0xFFF));
    }

    protected void sneak(String player, int times) {
        // Each pass sends one pair of entity action packets, which the sneak challenge counts as
        // one sneak.
        for (int i = 0; i < times; i++) {
            this.proxy.handle("packet " + player + " 0x22 010000");
            this.proxy.handle("packet " + player + " 0x22 010100");
        }
    }

    protected void passes(String player) {
        run(null, "[" + player + "] subtitle: You are verified successfully.",
                "[" + player + "]   You are verified successfully, connecting to the server..",
                "[" + player + "] left the limbo", "[" + player + "] connected to the backend server");
    }

    protected void fails(String player) {
        run(null, "[" + player + "] disconnected: Blue Harbor Network");
    }
}
