/*
 * Checks IpApiWrapper's lookups against a local HTTP server from WebStandIn that answers from
 * table.json. Rewriting that file between calls changes the answers, so the tests can tell a
 * cached result from a fresh request. A successful answer is kept per address, a failed one is
 * not, and a reply that is not JSON comes back as a fail status.
 */
package pl.galretra.antibot.wrapper;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import pl.galretra.antibot.wrapper.IpApiWrapper.AnalyzeResponse.Status;
import standin.WebStandIn;

class IpApiWrapperTest {

    @TempDir
    static Path dir;
    private static HttpServer server;

    @BeforeAll
    static void start() throws Exception {
        // The table starts empty, so any address not added later gets a failure.
        table("{}");
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        server = WebStandIn.start(0, dir.resolve("table.json"), dir.resolve("manifest.json"));
        // Set before IpApiWrapper is first touched, as its address is read when the class loads.
        System.setProperty("antibot.ipapi.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/json/");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static void table(String json) throws Exception {
        Files.writeString(dir.resolve("table.json"), json);
    }

    @Test
    void successIsCached() throws Exception {
        table("{\"10.0.0.1\":{\"country\":\"Poland\",\"countryCode\":\"PL\",\"isp\":\"ISP A\",\"proxy\":true,\"hosting\":false}}");
        IpApiWrapper.AnalyzeResponse first = IpApiWrapper.analyzeAddress("10.0.0.1");
        assertEquals(Status.success, first.status);
        assertEquals("PL", first.countryCode);
        assertEquals(Boolean.TRUE, first.proxy);

        table("{\"10.0.0.1\":{\"country\":\"Germany\",\"countryCode\":\"DE\",\"isp\":\"ISP B\",\"proxy\":false,\"hosting\":false}}");
        // The table now says ISP B, but the cached first answer still returns ISP A.
        assertEquals("ISP A", IpApiWrapper.analyzeAddress("10.0.0.1").isp);
    }

    @Test
    void failIsNotCached() throws Exception {
        table("{}");
        // The address is missing from the empty table, so the lookup fails; the success after the
        // table changes shows the failure was not kept.
        assertEquals(Status.fail, IpApiWrapper.analyzeAddressAsync("10.0.0.2").join().status);

        table("{\"10.0.0.2\":{\"country\":\"Poland\",\"countryCode\":\"PL\",\"isp\":\"ISP A\",\"proxy\":false,\"hosting\":false}}");
        assertEquals(Status.success, IpApiWrapper.analyzeAddress("10.0.0.2").status);
    }

    @Test
    void unreadableAnswerIsAFailure() {
        server.createContext("/json/10.0.0.3", exchange -> { // a rate-limit reply, not JSON
            byte[] body = "Too many requests".getBytes();
            exchange.sendResponseHeaders(429, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        assertEquals(Status.fail, IpApiWrapper.analyzeAddress("10.0.0.3").status);
    }
}
