/*
 * Drives each challenge end to end through ProxyRun: players join by text command, send moves or
 * hex packet bodies, and the test waits for lines in the proxy log and packets.log. Random counts
 * are read back from the challenge text or the boss bar progress, and then the right input is
 * repeated that many times.
 */
package pl.galretra.antibot.verification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.galretra.antibot.verification.ProxyRun.await;
import static pl.galretra.antibot.verification.ProxyRun.pool;
import static pl.galretra.antibot.verification.ProxyRun.procedure;
import static pl.galretra.antibot.verification.ProxyRun.timeout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each challenge with the pool cut to it, passed by p with the right input and failed by q with the wrong one.
 * Players are on 1.20.4; packet bodies follow its protocol. Gravity, walk-to and eat-food have no failing input:
 * wrong input makes no progress and the timeout ends the session, so q runs in a second proxy with a 2 s timeout.
 */
class ChallengesTest {

    /**
     * A single-step procedure that runs whatever the pool holds, so each test cuts the pool to one
     * type.
     */
    private static final String CHALLENGE = procedure("CHALLENGE");

    /** A block position as the packets carry it: x in the top 26 bits, z in the next 26, y in the low 12. */
    private static String block(int x, int y, int z) {
        // For block(3, 100, 2): 3 << 38 is 0xc000000000, 2 << 12 is 0x2000 and y is 0x64, giving
        // 000000c000002064.
        return String.format("%016x", ((long) x << 38) | ((long) z << 12) | y);
    }

    /** Digging (0x21): action, block, face 1, sequence 0. */
    private static String dig(String player, int action, String block) {
        // The action is written as a single decimal digit after a 0, so only 0 to 9 fit; 0 starts
        // digging and 2 finishes it.
        return "packet " + player + " 0x21 0" + action + block + "0100";
    }

    /** Use item on a block (0x35): main hand, block, face 1, cursor 0,0,0, not inside, sequence 0. */
    private static String use(String player, String block) {
        return "packet " + player + " 0x35 00" + block + "01" + "0".repeat(24) + "0000";
    }

    @Test
    void captcha(@TempDir Path dir) throws Exception {
        ProxyRun run = new ProxyRun(dir, false, procedure("CAPTCHA_CHECK"));
        // q joins on 1.20.6 so that its particle packets use the layout checked below.
        run.send("join p 1.20.4", "join q 1.20.6");
        run.after("[p] boss bar name: AntiBot Challenge: Type code ahead of you in chat.");
        // The expected code comes from the session, not from the particles.
        String code = run.captchaCode("p");
        run.send("chat p " + code, "chat p " + code); // both before the next tick: counted twice, the bar caps at full
        run.after("[p] boss bar progress: 1.00");
        run.passed("p");
        String particles = Files.readString(dir.resolve("packets.log"));
        // The grey decoys' channels as floats from 0 to 1 (69 / 255), then the scale 1.
        assertTrue(particles.contains("3e8a8a8b3e8a8a8b3e8a8a8b3f800000 DisplayParticlePacket"));
        // From 1.20.5 the particle id follows the count, so longDistance leads.
        assertTrue(particles.lines().anyMatch(line -> line.startsWith("[q] packet DisplayParticlePacket") && line.contains(" bytes=01")));
        run.after("[q] boss bar name: AntiBot Challenge: Type code");
        run.send("chat q 00000"); // 0 is never drawn
        run.failed("q");
    }

    @Test
    void gravity(@TempDir Path dir) throws Exception {
        String gravity = procedure("GRAVITY_CHECK|onlineMode");
        // slow has its own folder and a 2 s timeout, so players that never progress fail within
        // the 5 s waits.
        ProxyRun run = new ProxyRun(dir, false, gravity), slow = new ProxyRun(dir.resolve("q"), false, timeout(2), gravity);
        run.send("join p 1.20.4 online");
        slow.send("join q 1.20.4 online", "join s 1.20.4 online");
        // End heights lie in 352..750: y 800 is above each, y 0 below each.
        slow.after("[q] boss bar name: AntiBot Challenge: Analyzing Client");
        // Staying above every end height, q never falls, so no progress is shown and it fails by
        // timeout.
        slow.send("move q 0 800 0", "move q 0 800 0");
        // s keeps reporting y 0 after its first fall, as before the re-teleport arrives: one fall.
        slow.after("[s] boss bar name: AntiBot Challenge: Analyzing Client");
        // One fall is fewer than required, so s times out too.
        for (int i = 0; i < 12; i++) slow.send("move s 0 0 0");
        run.after("[p] boss bar name: AntiBot Challenge: Analyzing Client");
        // The first fall shows the progress from which the required count is read.
        run.send("move p 0 0 0");
        // Each pair adds one fall; with 3 required the loop runs for 3 and 2, adding two falls
        // after the first.
        for (int falls = run.requiredFromProgress("p"); falls > 1; falls--) run.send("move p 0 800 0", "move p 0 0 0");
        run.passed("p");
        slow.failed("q");
        assertFalse(slow.seen("[q] boss bar progress"));
        slow.failed("s");
    }

    @Test
    void collectItems(@TempDir Path dir) throws Exception {
        // Digging waits until the challenge has given p its pickaxe in slot 36.
        ProxyRun run = new ProxyRun(dir, false, pool("COLLECT_ITEMS", "Collect {amount}x Iron Ore.", "gather: IRON_ORE"), CHALLENGE);
        run.send("join p 1.20.4", "join q 1.20.4");
        run.after("[p] inventory slot 36: IRON_PICKAXE x1");
        // world.json: iron ore at 3,100,2; diamond ore at 2,101,10.
        for (int i = run.number("[p]   Collect "); i > 0; i--) {
            // A start plus a finish on the iron ore counts as one ore.
            run.send(dig("p", 0, block(3, 100, 2)), dig("p", 2, block(3, 100, 2)));
        }
        run.passed("p");
        run.after("[q]   Collect ");
        // Digging the diamond ore is wrong input and ends q's session.
        run.send(dig("q", 0, block(2, 101, 10)), dig("q", 2, block(2, 101, 10)));
        run.failed("q");
    }

    @Test
    void clickBlock(@TempDir Path dir) throws Exception {
        ProxyRun run = new ProxyRun(dir, false, pool("CLICK_BLOCK", "Use anvil {times} times.", "click: ANVIL"), CHALLENGE);
        run.send("join p 1.20.4", "join q 1.20.4");
        // world.json: anvil at 7,100,2; furnace at 6,100,2.
        int times = run.number("[p]   Use anvil ");
        // Each right-click on the anvil counts as one use.
        for (int i = 0; i < times; i++) run.send(use("p", block(7, 100, 2)));
        run.passed("p");
        assertTrue(run.after("[p] packet WindowOpenPacket id=0x31").contains("containerType=ANVIL"));
        // One window opens per click, so the count equals times.
        assertEquals(times, run.count("[p] packet WindowOpenPacket"));
        run.after("[q]   Use anvil ");
        run.send(use("q", block(6, 100, 2)));
        assertTrue(run.after("[q] packet WindowOpenPacket id=0x31").contains("containerType=FURNACE"));
        run.failed("q");
    }

    @Test
    void sneak(@TempDir Path dir) throws Exception {
        ProxyRun run = new ProxyRun(dir, false, pool("SNEAK", "Sneak {times} times.", null), CHALLENGE);
        // r is on 1.21.7, where sneaking arrives as player input rather than entity action, so
        // both paths are covered.
        run.send("join p 1.20.4", "join r 1.21.7", "join q 1.20.4");
        // p: entity action start/stop sneaking (0x22); r: player input (0x2A) with the sneak bit 0x20.
        for (int i = run.number("[p]   Sneak "); i > 0; i--) run.send("packet p 0x22 010000", "packet p 0x22 010100");
        for (int i = run.number("[r]   Sneak "); i > 0; i--) run.send("packet r 0x2A 20", "packet r 0x2A 00");
        run.passed("p");
        run.passed("r");
        String q = "q"; // one start passes a count of 1, so a player with more is needed
        while (run.number("[" + q + "]   Sneak ") == 1) run.send("join " + (q += "q") + " 1.20.4");
        run.send("packet " + q + " 0x22 010000", "packet " + q + " 0x22 010000"); // two starts without a stop
        run.failed(q);
    }

    @Test
    void walkTo(@TempDir Path dir) throws Exception {
        String walk = pool("WALK_TO", "Follow particles displayed above you.", null);
        // slow runs in its own folder with a 2 s timeout, for the player who never reaches the
        // particles.
        ProxyRun run = new ProxyRun(dir, false, walk, CHALLENGE), slow = new ProxyRun(dir.resolve("q"), false, timeout(2), walk, CHALLENGE);
        run.send("join p 1.20.4");
        slow.send("join q 1.20.4");
        slow.after("[q] boss bar name: AntiBot Challenge: Follow particles");
        slow.send("move q 0.5 100 0.5", "move q 6.5 110 6.5"); // never at the particles
        // Starting at 1 runs the loop once; after that walk the real count comes from the
        // progress, e.g. 0.20 gives 5.
        int required = 1;
        for (int walks = 0; walks < required; walks++) {
            run.send("move p " + particles(dir, "p"));
            if (walks == 0) required = run.requiredFromProgress("p");
        }
        run.passed("p");
        slow.failed("q");
        assertFalse(slow.seen("[q] boss bar progress"));
    }

    /** Where the particles the player sees now stand, as "x 100 z" (they float 2.5 above the spot). */
    private static String particles(Path dir, String player) throws Exception {
        Pattern pattern = Pattern.compile("^\\[" + player + "] packet DisplayParticlePacket.*position=Position\\[x=([\\d.]+), y=[\\d.]+, z=([\\d.]+)]");
        // Matching lines already logged are counted first, so only newer packets are waited for.
        long before = Files.readAllLines(dir.resolve("packets.log")).stream().filter(line -> pattern.matcher(line).find()).count();
        String[] last = new String[1];
        // Two packets later, the one read was sent after the last step.
        await(() -> {
            try {
                List<String> lines = Files.readAllLines(dir.resolve("packets.log")).stream().filter(line -> pattern.matcher(line).find()).toList();
                last[0] = lines.isEmpty() ? null : lines.get(lines.size() - 1);
                return lines.size() >= before + 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Matcher matcher = pattern.matcher(last[0]);
        assertTrue(matcher.find());
        // Only x and z are kept; y is fixed at 100, below the floating particles.
        return matcher.group(1) + " 100 " + matcher.group(2);
    }

    @Test
    void eatFood(@TempDir Path dir) throws Exception {
        String eat = pool("EAT_FOOD", "Eat until your food bar is full.", null);
        ProxyRun run = new ProxyRun(dir, false, eat, CHALLENGE), slow = new ProxyRun(dir.resolve("q"), false, timeout(2), eat, CHALLENGE);
        run.send("join p 1.20.4");
        slow.send("join q 1.20.4");
        // q lets go of the use key (digging action 5) before the 1.5 s of eating are over.
        slow.after("[q] boss bar name: AntiBot Challenge: Eat");
        // The release is action 5 followed by 20 zero digits: a zero block, face 0 and sequence 0,
        // in the same layout as dig.
        slow.send("packet q 0x36 0000", "packet q 0x21 05" + "0".repeat(20));
        // p starts on an empty food bar.
        assertTrue(run.after("[p] packet PlayerHealthPacket").contains("food=0"));
        run.after("[p] boss bar name: AntiBot Challenge: Eat");
        run.send("packet p 0x36 0000");
        run.after("[p] packet EntityEventPacket");
        int required = run.requiredFromProgress("p");
        for (int eaten = 1; eaten < required; eaten++) {
            run.send("packet p 0x36 0000");
            long count = eaten + 1;
            // Waiting for each event before the next use keeps meals apart; with 4 required it
            // waits for counts 2, 3 and 4.
            await(() -> run.count("[p] packet EntityEventPacket") == count);
        }
        run.passed("p");
        assertTrue(run.text().lines().anyMatch(line -> line.startsWith("[p] packet PlayerHealthPacket") && line.contains("food=20")));
        slow.failed("q");
        assertFalse(slow.seen("[q] packet EntityEventPacket"));
    }
}
