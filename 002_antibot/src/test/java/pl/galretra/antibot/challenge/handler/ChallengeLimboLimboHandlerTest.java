/*
 * Runs each challenge type against players joining at 1.20.4 or 1.16.5. The required count is read
 * from the printed chat line with count, the right action is sent that many times and the player
 * must pass; a second player then does a wrong action and must be disconnected. The last test
 * checks that a player who moves is teleported back and fails once the one-second timeout ends.
 */
package pl.galretra.antibot.challenge.handler;

import org.junit.jupiter.api.Test;

import pl.galretra.antibot.StandInRun;

/**
 * Sessions as the listener injects them, one challenge configured; counts come from the chat line.
 */
class ChallengeLimboLimboHandlerTest extends StandInRun {

    /**
     * Tail of the use-on packet after the position, shared by both versions; substring(0, 28)
     * keeps the first 28 hex characters for 1.16.5.
     */
    private static final String USE_ON = "01" + "3f000000".repeat(3) + "0001";

    @Test
    void collectItemsPassesOnDiggingTheBlockAndFailsOnAnother() throws Exception {
        start("debug-enabled: true\n" + challenge("Collect {amount} logs.", "LOG", "COLLECT_ITEMS", "IRON_AXE"));
        run("join p 1.20.4", "[p] inventory: IRON_AXE x1", "[p] title: Blue Harbor Network",
                "[p]  AntiBot Verification:", "[p] boss bar shown");
        int logs = count("\\[p]   Collect (\\d+) logs\\.");
        // Each log is dug one y lower, from 104 down, at x 4 and z -4, using a start packet and a
        // finish packet; the debug line shows that the block read back is LOG.
        for (int i = 0; i < logs; i++) {
            run("packet p 0x21 00" + at(4, 104 - i, -4) + "0101",
                    "INFO antibot - [debug]: [p]: PlayerDiggingPacket(action=STARTED_DIGGING, block=Block[type=LOG");
            run("packet p 0x21 02" + at(4, 104 - i, -4) + "0101", "action=FINISHED_DIGGING, block=Block[type=LOG");
        }
        passes("p");

        run("join q 1.20.4", "[q] entered the limbo AntiBot");
        // Player q digs at z 4 instead of -4, so the block is not the log and q fails.
        this.proxy.handle("packet q 0x21 00" + at(4, 101, 4) + "0101");
        this.proxy.handle("packet q 0x21 02" + at(4, 101, 4) + "0101");
        fails("q");
    }

    @Test
    void clickBlockOpensTheWindowAndPassesOnTheBlockAndFailsOnAnother() throws Exception {
        start(challenge("Use furnace {times} times.", "FURNACE", "CLICK_BLOCK", "AIR"));
        run("join p 1.20.4", "[p] boss bar shown");
        int uses = count("\\[p]   Use furnace (\\d+) times\\.");
        // Each use waits for the window-open packet before the next use is sent.
        for (int i = 0; i < uses; i++) {
            // open-screen 0x31 at 1.20.4: window 1, menu type 14 (furnace)
            run("packet p 0x35 00" + at(0, 100, -4) + USE_ON, "[p] packet WindowOpenPacket id=0x31 bytes=010e");
        }
        // The boss bar reaches 100% at the full count, which shows that progress was tracked.
        run(null, "[p] boss bar name: AntiBot Challenge: Use furnace " + uses + " times. (100%)");
        passes("p");

        // 1.16.5 shares 1.16.4's ids: use-on 0x2E without a sequence, open-screen 0x2D; menu type 11 (crafting)
        run("join q 1.16.5", "[q] boss bar shown");
        // This position has x -1 instead of 0, so it is a different block and q fails.
        run("packet q 0x2E 00" + at(-1, 100, -4) + USE_ON.substring(0, 28), "[q] packet WindowOpenPacket id=0x2D bytes=010b");
        fails("q");
    }

    @Test
    void sneakPassesOnStartStopPairsAndFailsOnTwoStarts() throws Exception {
        start(challenge("Sneak {times} times.", "AIR", "SNEAK", "AIR"));
        run("join p 1.20.4", "[p] boss bar shown");
        sneak("p", count("\\[p]   Sneak (\\d+) times\\."));
        passes("p");

        String q = "q"; // one start passes a count of 1, so a player with more is needed
        // The do-while joins at least one new player, adding a q to the name each time, until a
        // player's sneak count is above 1.
        do run("join " + (q += "q") + " 1.20.4", "[" + q + "] boss bar shown");
        while (count("\\[" + q + "]   Sneak (\\d+) times\\.") == 1);
        // Two identical packets in a row are the "two starts" that the test name says must fail.
        this.proxy.handle("packet " + q + " 0x22 010000");
        this.proxy.handle("packet " + q + " 0x22 010000");
        fails(q);
    }

    @Test
    void idlePlayerIsPutBackOnFallingAndFailedAtTimeout() throws Exception {
        start("verification-timeout: 1\n" + challenge("Sneak {times} times.", "AIR", "SNEAK", "AIR"));
        // On joining, the player is placed at 0.5, 100.0, 0.5.
        run("join p 1.20.4", "[p] teleported to 0.5, 100.0, 0.5");
        // A move of 3, 0, 2 is answered with a teleport back to the same point.
        run("move p 3 0 2", "[p] teleported to 0.5, 100.0, 0.5");
        // With verification-timeout at 1, the session ends, and the failure is logged before the
        // disconnect line is expected.
        run(null, "INFO antibot - Player p failed verification.");
        fails("p");
    }
}
