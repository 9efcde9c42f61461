// Stand-in for the game's login-check server, run on this machine: GET /login?uid=..&session=..
// answers {"errcode":200} when both are given and not empty, {"errcode":401} otherwise.
package loginserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP status is always 200, and the verdict is carried only in errcode. Any non-empty uid and
 * session pass. Query pairs without '=', or with an empty name, are dropped.
 */
public class LoginCheckServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            boolean ok = !query.getOrDefault("uid", "").isEmpty() && !query.getOrDefault("session", "").isEmpty();
            byte[] body = ("{\"errcode\":" + (ok ? 200 : 401) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("login-check server on http://localhost:" + port + "/login");
    }
}
