// Stands in for the maker's uptime server, which takes the version report the app posts at each login
// (LoginActivity.versionUpdateWithDetail, http://uptime.example:8081/API/Mobile); stubs/google/hosts leads that name here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small in-process HTTP server on 127.0.0.1:8081 that keeps, in memory, the latest report
 * (its form fields) sent with each licence key.
 */
public class UptimeServer {

    private final Map<String, Map<String, String>> reports = new ConcurrentHashMap<>();
    private final HttpServer server;

    private UptimeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A new server on 127.0.0.1:8081 with no reports. */
    public static UptimeServer start() throws IOException {
        return new UptimeServer();
    }

    /** The latest report sent with this licence key, or null when none came. */
    public Map<String, String> report(String licence) {
        return reports.get(licence);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        boolean report = "POST".equals(exchange.getRequestMethod()) && "api/mobile".equalsIgnoreCase(path);
        if (report) {
            Map<String, String> form = ApiServer.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), false);
            reports.put(form.getOrDefault("application_licence_key", ""), form);
        }
        byte[] bytes = (report ? "{\"Status\":\"1\"}" : "{\"Status\":\"0\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(report ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
