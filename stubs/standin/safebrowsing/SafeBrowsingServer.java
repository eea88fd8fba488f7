/*
 * Stand-in for the Safe Browsing lookup service (v4 threatMatches:find), which this machine can't reach.
 * It answers from its own threat list (threats.txt beside this file: "THREAT_TYPE url" a line), matching the
 * request's threatEntries against it, and refuses a request without a key.
 */
package standin.safebrowsing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class SafeBrowsingServer {

    public static final Path DEFAULT_LIST = Path.of("stubs/standin/safebrowsing/threats.txt");

    private final Map<String, String> threats = new LinkedHashMap<>();
    private final HttpServer server;

    public SafeBrowsingServer(Path threatList) throws IOException {
        for (String line : Files.readAllLines(threatList)) {
            String[] parts = line.trim().split("\\s+", 2);
            // URLs are matched by exact string, without the URL canonicalization the real service
            // applies.
            if (parts.length == 2 && !line.startsWith("#")) threats.put(parts[1], parts[0]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v4/threatMatches:find", this::find);
        server.start();
    }

    /** The URL pattern that GoogleSafeBrowsingAPI formats with its key. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v4/threatMatches:find?key=%s";
    }

    public void stop() {
        server.stop(0);
    }

    private void find(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String key = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("key=")) key = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
        }
        // Any non-empty key passes here, whereas the real service rejects keys it has not issued.
        if (!"POST".equals(exchange.getRequestMethod()) || key.isEmpty()) {
            reply(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"API key not valid.\",\"status\":\"INVALID_ARGUMENT\"}}");
            return;
        }
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray entries = request.getJSONObject("threatInfo").getJSONArray("threatEntries");
            JSONArray matches = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                String url = entries.getJSONObject(i).optString("url");
                // The request's threatTypes and platformTypes are ignored, so a listed URL matches
                // whatever types were asked for, while the real service returns only matches of
                // the requested types.
                if (!threats.containsKey(url)) continue;
                matches.put(new JSONObject().put("threatType", threats.get(url)).put("platformType", "ANY_PLATFORM")
                        .put("threatEntryType", "URL").put("threat", new JSONObject().put("url", url))
                        .put("cacheDuration", "300s"));
            }
            reply(exchange, 200, matches.length() == 0 ? "{}" : new JSONObject().put("matches", matches).toString());
        } catch (Exception e) {
            reply(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Invalid JSON payload.\",\"status\":\"INVALID_ARGUMENT\"}}");
        }
    }

    static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
