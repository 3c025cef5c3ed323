import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test replacement (loopback only) for the servers the app calls: POST .../ads/config.php and
 * .../api/config.php answer the record stored under the posted "packagename" in the config file;
 * GET .../moreapps_1.txt serves the more-apps file.
 * Run: java stubs/server/ConfigServer.java PORT [config.json] [moreapps_1.txt]
 */
public class ConfigServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(System.getProperty("jdk.launcher.sourcefile", "ConfigServer.java")).toAbsolutePath().getParent();
        Path config = args.length > 1 ? Paths.get(args[1]) : dir.resolve("config.json");
        Path moreApps = args.length > 2 ? Paths.get(args[2]) : dir.resolve("moreapps_1.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && (path.endsWith("/ads/config.php") || path.endsWith("/api/config.php"))) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String record = record(Files.readString(config), formField(body, "packagename"));
                reply(exchange, 200, "application/json", record == null ? "{\"success\":0}" : "{\"success\":1,\"data\":[" + record + "]}");
            } else if (method.equals("GET") && path.endsWith("/moreapps_1.txt")) {
                reply(exchange, 200, "text/plain", Files.readString(moreApps));
            } else {
                reply(exchange, 404, "text/plain", "not found\n");
            }
        });
        server.start();
        System.out.println("ConfigServer ready on http://127.0.0.1:" + port + " (" + config + ", " + moreApps + ")");
    }

    /** The value of one field of an application/x-www-form-urlencoded body, or null. */
    static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    /** The text of the object stored under key in the top-level JSON object, or null. */
    static String record(String json, String key) {
        int depth = 0;
        int start = -1;
        int stringStart = -1;
        String lastString = null;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (stringStart >= 0) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    lastString = json.substring(stringStart, i);
                    stringStart = -1;
                }
            } else if (c == '"') {
                stringStart = i + 1;
            } else if (c == '{') {
                if (depth == 1 && lastString != null && lastString.equals(key)) {
                    start = i;
                }
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 1 && start >= 0) {
                    return json.substring(start, i + 1);
                }
            }
        }
        return null;
    }

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
