/*
 * Each ProxyRun has its own folder, config and log; tests send text commands and poll the log
 * until an expected line appears or five seconds pass. Helpers build settings YAML, turn log text
 * into numbers, and read plugin state from the H2 file or by reflection.
 */
package pl.galretra.antibot.verification;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import pl.galretra.antibot.plugin.Entrypoint;
import pl.galretra.antibot.verification.challenge.Challenge;

import standin.StandInProxy;

/**
 * Test fixture: the stand-in proxy with Entrypoint loaded as the proxy loads it, from a config.yml written before
 * the start, and the lines its players see. Never shut down: that would stop the session executor for the JVM.
 */
final class ProxyRun {

    final StandInProxy proxy;
    final Path dir;
    /**
     * Everything the proxy prints collects here, and every query re-reads the whole buffer.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    ProxyRun(Path dir, boolean geyser, String... settings) throws IOException {
        this.dir = dir;
        // Update checks and address analysis are switched off first; each fragment passed in must
        // start with two spaces to nest under settings.
        Files.writeString(Files.createDirectories(dir.resolve("plugins/antibot")).resolve("config.yml"),
                "settings:\n  update-checker: false\n  analyze-addresses: false\n" + String.join("", settings));
        this.proxy = new StandInProxy(dir, geyser, new PrintStream(this.log, true, UTF_8));
        this.proxy.loadPlugin(Entrypoint.class);
        this.proxy.initialize();
    }

    static String timeout(int seconds) {
        // timeout(2) yields a line that is read back as a 2-second Duration.
        return "  verification-procedure-timeout: " + seconds + "\n";
    }

    /** One pool entry; extra is e.g. "gather: IRON_ORE" or null. */
    static String pool(String type, String translation, String extra) {
        // With a null extra, as for SNEAK, the extra key is left out.
        return "  verification-challenge-pool:\n    - type: " + type + "\n      translation: " + translation + "\n"
                + (extra == null ? "" : "      extra:\n        " + extra + "\n");
    }

    /** Steps as "TRIGGER" or "TRIGGER|expression". */
    static String procedure(String... steps) {
        // "GRAVITY_CHECK|onlineMode" gives a trigger line plus expression: 'onlineMode'; a step
        // without a bar gives only the trigger.
        return "  verification-procedure:\n" + Arrays.stream(steps).map(step -> step.split("\\|"))
                .map(step -> "    - trigger: " + step[0] + "\n" + (step.length > 1 ? "      expression: '" + step[1] + "'\n" : ""))
                .collect(Collectors.joining());
    }

    void send(String... lines) {
        for (String line : lines) this.proxy.handle(line);
    }

    String text() {
        return this.log.toString(UTF_8);
    }

    boolean seen(String text) {
        return text().contains(text);
    }

    long count(String text) {
        // Counts matching lines, so a line holding the text twice counts once.
        return text().lines().filter(line -> line.contains(text)).count();
    }

    /** The rest of the first line holding text, waiting up to 5 s for it. */
    String after(String text) {
        // Polls every 20 ms; past 5 s the test fails and prints the whole log.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!seen(text)) {
            if (System.nanoTime() > end) fail("no '" + text + "' in:\n" + text());
            pause(20);
        }
        String all = text();
        int start = all.indexOf(text) + text.length();
        // Only the first occurrence is read, and the matched text must be followed by a line
        // break.
        return all.substring(start, all.indexOf('\n', start));
    }

    /** The first number after text, e.g. the 3 of "... Sneak 3 times.". */
    int number(String text) {
        // If the rest is "3 times.", the regex keeps 3; with no digit the text stays as it is and
        // parseInt throws.
        return Integer.parseInt(after(text).replaceAll("^\\D*(\\d+).*", "$1"));
    }

    /** Required count of a challenge that shows no number: 1 / the progress after its first step. */
    int requiredFromProgress(String player) {
        // Progress 0.25 gives 1 / 0.25 = 4; 0.33 gives 3.03, which rounds to 3.
        return Math.round(1 / Float.parseFloat(after("[" + player + "] boss bar progress: ")));
    }

    void passed(String player) {
        // Each wait searches the whole log, so all three lines must appear, but their order is not
        // checked.
        after("[" + player + "] subtitle: You are verified successfully.");
        after("[" + player + "] left the limbo");
        after("[" + player + "] connected to the backend server");
    }

    /**
     * Waits for the player's row in the plugin's database. The player reaches the backend before the name is cached,
     * and the row is saved after that, so a rejoin once it is there skips the limbo.
     */
    void awaitSaved(String player) throws Exception {
        // A separate JDBC connection to the same file the plugin opens, plugins/antibot/database
        // under this run's folder.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:file:" + this.dir.resolve("plugins/antibot/database").toAbsolutePath());
             PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM antibot_verified_players WHERE username = ?")) {
            statement.setString(1, player);
            // The prepared statement is re-run on each poll until exactly one row matches.
            await(() -> {
                try (ResultSet result = statement.executeQuery()) {
                    return result.next() && result.getInt(1) == 1;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** What a player disconnected with the failed message sees. */
    static String failure(String player) {
        // The message spans two lines, so after must match across the line break.
        return "[" + player + "] disconnected: AntiBot\nVerification failed, please try again.";
    }

    void failed(String player) {
        after(failure(player));
    }

    /** The code the player's captcha draws, read from the session's challenge. */
    String captchaCode(String player) throws ReflectiveOperationException {
        Field field = LimboSessionHandlerImpl.class.getDeclaredField("challenge");
        field.setAccessible(true);
        // Reads the session handler's private challenge field and its container's code; renaming
        // either breaks this helper.
        return (String) ((Challenge) field.get(this.proxy.handler(player))).container.get("code");
    }

    static void await(BooleanSupplier condition) {
        // Uses the same 20 ms polling and 5 s limit as after, for conditions other than log text.
        for (long end = System.nanoTime() + 5_000_000_000L; !condition.getAsBoolean(); pause(20)) {
            if (System.nanoTime() > end) fail("condition not met in 5 s");
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
