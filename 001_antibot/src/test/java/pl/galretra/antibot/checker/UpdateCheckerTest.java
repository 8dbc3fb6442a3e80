/*
 * Runs UpdateChecker against a local HTTP server serving manifest.json from the temporary folder.
 * Each test rewrites the version, runs a new checker on the test thread, then checks whether an
 * update is reported and, for a permitted player, that exactly one message arrives on server
 * switch.
 */
package pl.galretra.antibot.checker;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.velocitypowered.api.event.player.ServerConnectedEvent;
import com.velocitypowered.api.proxy.Player;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import standin.WebStandIn;

class UpdateCheckerTest {

    @TempDir
    static Path dir;
    private static HttpServer server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the manifest URL.
        server = WebStandIn.start(0, dir.resolve("table.json"), dir.resolve("manifest.json"));
        // Set before UpdateChecker is first touched, as its address is read when the class loads.
        System.setProperty("antibot.manifest.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/manifest.json");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static UpdateChecker check(String version) throws Exception {
        Files.writeString(dir.resolve("manifest.json"), "{\"version\": \"" + version + "\"}");
        UpdateChecker checker = new UpdateChecker(LoggerFactory.getLogger("test"), null);
        checker.run();
        return checker;
    }

    @Test
    void otherVersionIsAnUpdateAndPermittedPlayerIsTold() throws Exception {
        UpdateChecker checker = check("2.6.0");
        assertTrue(checker.isUpdateAvailable());

        List<Object> messages = new ArrayList<>();
        // A reflective Player: hasPermission grants only the update-notification permission,
        // sendMessage calls are recorded, and every other method returns null.
        Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class}, (proxy, method, args) -> {
            if (method.getName().equals("hasPermission")) return "antibot.update.notification".equals(args[0]);
            if (method.getName().equals("sendMessage")) messages.add(args[0]);
            return null;
        });
        checker.onServerSwitch(new ServerConnectedEvent(player));
        assertEquals(1, messages.size());
    }

    @Test
    void sameVersionIsNoUpdate() throws Exception {
        // 2.5.0 is treated as the running version, so a manifest carrying it reports no update.
        assertFalse(check("2.5.0").isUpdateAvailable());
    }
}
