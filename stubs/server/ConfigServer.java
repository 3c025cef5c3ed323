// Stand-in for the app's config and more-apps servers (not the real ones): a local test server.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Test replacement (loopback only) for the servers the app calls: POST .../ads/config.php and
 * .../api/config.php answer the record stored under the posted "packagename" in the config file;
 * GET .../moreapps_1.txt serves the more-apps file.
 * Run: java stubs/server/ConfigServer.java PORT
 */
public class ConfigServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(System.getProperty("jdk.launcher.sourcefile", "ConfigServer.java")).toAbsolutePath().getParent();
        Path config = dir.resolve("config.properties");
        Path moreApps = dir.resolve("moreapps_1.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && (path.endsWith("/ads/config.php") || path.endsWith("/api/config.php"))) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Properties records = new Properties();
                try (Reader reader = Files.newBufferedReader(config)) {
                    records.load(reader);
                }
                String packageName = formField(body, "packagename");
                String record = packageName == null ? null : records.getProperty(packageName);
                reply(exchange, 200, "application/json", record == null ? "{\"success\":0}" : "{\"success\":1,\"data\":[" + record + "]}");
            } else if (method.equals("GET") && path.endsWith("/moreapps_1.txt")) {
                reply(exchange, 200, "text/plain", Files.readString(moreApps));
            } else {
                reply(exchange, 404, "text/plain", "not found\n");
            }
        });
        server.start();
        System.out.println("ConfigServer ready on http://127.0.0.1:" + port);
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

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
