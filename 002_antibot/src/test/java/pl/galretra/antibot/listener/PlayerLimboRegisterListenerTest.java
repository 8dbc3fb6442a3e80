/*
 * Runs joins through StandInRun's proxy to check who is sent into the AntiBot limbo to face a
 * sneak challenge. Online-mode players, when set to be ignored, and a 1.21 client go straight to
 * the backend with no limbo handler. A name that has passed the challenge also skips the limbo,
 * until /antibot cache clear or the cache-clear interval removes it.
 */
package pl.galretra.antibot.listener;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import pl.galretra.antibot.StandInRun;

class PlayerLimboRegisterListenerTest extends StandInRun {

    private static final String SNEAK = challenge("Sneak {times} times.", "AIR", "SNEAK", "AIR");

    @Test
    void onlineModeWhenIgnoredAndUnsupportedVersionsJoinWithoutChallenge() throws Exception {
        start("ignore-online-mode-players: true\n" + SNEAK);
        // o joins in online mode while such players are ignored, so it goes straight through.
        run("join o 1.20.4 online", "[o] connected to the backend server");
        run("join n 1.21", "[n] connected to the backend server");
        assertNull(this.proxy.handler("o"));
        assertNull(this.proxy.handler("n"));
        run("join p 1.20.4", "[p] entered the limbo AntiBot");
        assertNotNull(this.proxy.handler("p"));
    }

    @Test
    void verifiedNameSkipsUntilCacheClearOrInterval() throws Exception {
        // An interval of 1 is short enough for the 1100 sleep below to outlast it.
        start("cache-clear-interval: 1\n" + SNEAK);
        verify();
        run("join p 1.20.4", "[p] connected to the backend server");
        // p was just verified, so it gets no limbo handler.
        assertNull(this.proxy.handler("p"));
        run("leave p", "[p] left the proxy");
        // The cache held only p, so the clear reports 1 and p has to verify again.
        run("/antibot cache clear", "[console] Removed 1 players from cache.");
        verify();
        run("sleep 1100");
        // Once the interval has passed the name is forgotten, and p lands in the limbo again.
        run("join p 1.20.4", "[p] entered the limbo AntiBot");
    }

    private void verify() {
        run("join p 1.20.4", "[p] entered the limbo AntiBot", "[p] boss bar shown");
        // The number of sneaks is read from the challenge line the player was sent.
        sneak("p", count("\\[p]   Sneak (\\d+) times\\."));
        passes("p");
        run("sleep 200"); // complete() caches the name just after sending the player on
        run("leave p", "[p] left the proxy");
    }
}
