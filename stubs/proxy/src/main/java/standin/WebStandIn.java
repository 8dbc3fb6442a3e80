// Stand-in for the two web services 001 calls (ip-api.com and the update manifest), on loopback only.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * GET /json/&lt;address&gt;?fields=a,b answers the address's record from the table file (an object: address -> record),
 * or {"status":"fail"} for an address not in it. GET /manifest.json serves the manifest file. Both files are
 * read again on each request. Usage: WebStandIn &lt;port&gt; &lt;table.json&gt; &lt;manifest.json&gt;
 */
public final class WebStandIn {

    private WebStandIn() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
        System.out.println("Web stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path table, Path manifest) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json/", exchange -> {
            String address = exchange.getRequestURI().getPath().substring("/json/".length());
            JsonElement found = JsonParser.parseString(Files.readString(table)).getAsJsonObject().get(address);
            JsonObject answer = new JsonObject();
            if (found == null || !found.isJsonObject()) {
                answer.addProperty("status", "fail");
            } else {
                JsonObject record = found.getAsJsonObject().deepCopy();
                if (!record.has("status")) {
                    record.addProperty("status", "success");
                }
                // Only the path after /json/ and the fields parameter are read. Other query
                // parameters that ip-api accepts, such as lang, are ignored.
                List<String> fields = fields(exchange.getRequestURI().getRawQuery());
                record.entrySet().stream().filter(e -> fields == null || fields.contains(e.getKey()))
                        .forEach(e -> answer.add(e.getKey(), e.getValue()));
            }
            send(exchange, 200, answer.toString(), "ip-api " + address);
        });
        server.createContext("/manifest.json", exchange -> {
            if (Files.isRegularFile(manifest)) {
                send(exchange, 200, Files.readString(manifest), "manifest");
            } else {
                send(exchange, 404, "{}", "manifest (missing file)");
            }
        });
        server.start();
        return server;
    }

    private static List<String> fields(String query) {
        if (query == null) {
            return null;
        }
        return Arrays.stream(query.split("&")).filter(p -> p.startsWith("fields="))
                .map(p -> Arrays.asList(p.substring("fields=".length()).split(","))).findFirst().orElse(null);
    }

    private static void send(HttpExchange exchange, int code, String body, String what) throws IOException {
        System.out.println("[web] " + what + " -> " + code + " " + body.strip());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
