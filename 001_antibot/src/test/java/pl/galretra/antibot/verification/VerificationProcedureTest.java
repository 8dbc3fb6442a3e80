/*
 * Drives the verification procedure end to end through ProxyRun: each test builds a run from
 * ProxyRun's config helpers, replays client actions as text commands with send, and waits on
 * printed lines with after, passed and failed. The first test uses the default procedure, checks
 * which events another listener receives, and checks that a passed player is saved and skips the
 * limbo on the next join. The second test configures brand, settings and an expression-guarded
 * challenge with a short timeout. Where a random draw decides the challenge, the test reads the
 * boss bar text before it acts.
 */
package pl.galretra.antibot.verification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.galretra.antibot.verification.ProxyRun.await;
import static pl.galretra.antibot.verification.ProxyRun.failure;
import static pl.galretra.antibot.verification.ProxyRun.pool;
import static pl.galretra.antibot.verification.ProxyRun.procedure;
import static pl.galretra.antibot.verification.ProxyRun.timeout;

import com.velocitypowered.api.event.Subscribe;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.galretra.antibot.api.event.PlayerChallengeCompletedEvent;
import pl.galretra.antibot.api.event.PlayerChallengeFailedEvent;
import pl.galretra.antibot.api.event.PlayerVerificationCompletedEvent;

class VerificationProcedureTest {

    /**
     * Pool config with one SNEAK challenge whose {times} count the tests later read back from the
     * boss bar name.
     */
    private static final String SNEAK = pool("SNEAK", "Sneak {times} times.", null);

    @Test
    void defaultProcedurePassesOrFailsFiresEventsAndRemembers(@TempDir Path dir) throws Exception {
        ProxyRun run = new ProxyRun(dir, false, SNEAK);
        // The listener adds from whichever thread fires the events while the test thread polls in
        // await, so the queue must be concurrent.
        Queue<String> events = new ConcurrentLinkedQueue<>();
        // A listener another plugin registers on the proxy's event manager.
        run.proxy.getEventManager().register(new Object(), new Object() {
            @Subscribe void on(PlayerChallengeCompletedEvent event) { events.add("completed " + event.getPlayer().getUsername()); }
            @Subscribe void on(PlayerChallengeFailedEvent event) { events.add("failed " + event.getPlayer().getUsername()); }
            @Subscribe void on(PlayerVerificationCompletedEvent event) { events.add("verified " + event.getPlayer().getUsername()); }
        });

        // Two players join in turn: p is meant to pass, and q, or a later player, to fail.
        run.send("join p 1.20.4", "brand p vanilla", "settings p", "join q 1.20.4", "brand q vanilla", "settings q");
        run.after("[p] packet PluginMessagePacket id=- bytes=0f6d696e6563726166743a6272616e64");
        run.after("[p] title: AntiBot");
        // CAPTCHA_CHECK is a coin flip for offline players ("!onlineMode && random"); the sneak challenge comes after it.
        if (run.after("[p] boss bar name: AntiBot Challenge: ").startsWith("Type code")) run.send("chat p " + run.captchaCode("p"));
        // The sneak count comes from the boss bar name, and each loop pass sends one two-packet
        // pair that the challenge counts as one sneak.
        for (int i = run.number("[p] boss bar name: AntiBot Challenge: Sneak "); i > 0; i--) {
            run.send("packet p 0x22 010000", "packet p 0x22 010100");
        }
        run.passed("p");
        String q = "q"; // one start passes a count of 1, so a player with more, or with the captcha, is needed
        // While the current player's challenge reads Sneak 1, a wrong pair could still pass, so a
        // new player whose name is one q longer joins and is checked instead; the loop stops on a
        // higher count or on the captcha.
        while (run.after("[" + q + "] boss bar name: AntiBot Challenge: ").startsWith("Sneak 1 "))
            run.send("join " + (q += "q") + " 1.20.4", "brand " + q + " vanilla", "settings " + q);
        // A wrong code fails the captcha; otherwise two identical packets in a row fail the sneak
        // challenge.
        if (run.after("[" + q + "] boss bar name: AntiBot Challenge: ").startsWith("Type code")) run.send("chat " + q + " 00000");
        else run.send("packet " + q + " 0x22 010000", "packet " + q + " 0x22 010000");
        run.failed(q);
        assertFalse(run.seen("Analyzing Client"), "GRAVITY_CHECK runs for online-mode players only");

        // Copied into an effectively final local so the lambda can capture it, since q was
        // reassigned in the loop.
        String failed = q;
        // Waits until both final events have reached the queue, because they may arrive after the
        // printed lines the test already saw.
        await(() -> events.contains("verified p") && events.contains("failed " + failed));
        assertTrue(events.contains("completed p"));
        assertFalse(events.contains("verified " + failed) || events.contains("failed p"));

        // Saved: the row is in the plugin's database. Cached: the next join skips the limbo.
        run.awaitSaved("p");
        run.send("leave p", "join p 1.20.4");
        // Two backend connections but only one limbo entry show that the second join of p skipped
        // verification.
        assertEquals(2, run.count("[p] connected to the backend server"));
        assertEquals(1, run.count("[p] entered the limbo"));
    }

    @Test
    void brandAndSettingsChecksExpressionsAndTimeout(@TempDir Path dir) throws Exception {
        // A three-second timeout and a three-step procedure whose last step runs only when the
        // protocol expression holds.
        ProxyRun run = new ProxyRun(dir, false, SNEAK, timeout(3), procedure("BRAND_CHECK", "SETTINGS_CHECK", "CHALLENGE|protocol >= 765"));
        run.send("join nobrand 1.20.4", "settings nobrand", "join nosettings 1.20.4", "brand nosettings vanilla",
                "join idle 1.20.4", "brand idle vanilla", "settings idle", "join old 1.16", "brand old vanilla", "settings old");

        // On 1.16 the expression is false, so the challenge step is skipped and the procedure ends.
        run.passed("old");
        assertFalse(run.seen("[old] boss bar"));
        // Each player who never sent the brand or the settings fails the matching check.
        assertTrue(run.seen(failure("nobrand")) && run.seen(failure("nosettings")));
        // On 1.20.4 the challenge runs; doing nothing ends at the timeout.
        run.after("[idle] boss bar name: AntiBot Challenge: Sneak ");
        // The idle player is still connected at this point, so the failure that follows comes from
        // the timeout.
        assertFalse(run.seen("[idle] disconnected"));
        run.failed("idle");
    }
}
