/*
 * Checks the login gate on one run with geyser on: an old client is refused, supported versions
 * enter the limbo, bypass and Bedrock players go straight to the backend, and a verified name
 * skips the limbo on rejoin.
 */
package pl.galretra.antibot.verification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginGateTest {

    @Test
    void gateLetsThroughOrSpawnsIntoTheCheck(@TempDir Path dir) throws Exception {
        // An empty procedure verifies a spawned player on the first tick, so the name gets cached.
        ProxyRun run = new ProxyRun(dir, true, "  verification-procedure: []\n");
        run.send("join old 1.8", "join low 1.16", "join high 1.21.11", "join known 1.20.4",
                "join admin 1.20.4 perm=antibot.verification.bypass", "join be 1.20.4 bedrock");

        run.after("[old] disconnected: velocity.error.player-connection-error");
        run.after("[low] entered the limbo AntiBot");
        run.after("[high] entered the limbo AntiBot");
        run.after("[admin] connected to the backend server");
        run.after("[be] connected to the backend server");
        assertFalse(run.seen("[admin] entered the limbo") || run.seen("[be] entered the limbo"));

        run.passed("known");
        // The row must be saved before the rejoin, or known would be sent through the limbo again.
        run.awaitSaved("known");
        run.send("leave known", "join known 1.20.4");
        assertEquals(2, run.count("[known] connected to the backend server"));
        // Only the first join went through the limbo; the second went straight to the backend.
        assertEquals(1, run.count("[known] entered the limbo"));
    }
}
