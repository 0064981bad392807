package contentserver;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the app's content server, which cannot be had here. It listens on 127.0.0.1 and
 * answers at three paths, which Utils.storyPackListURL, Utils.storyPackURL and ZOMG.reportURL
 * point at:
 * PACK_LIST_PATH answers packs.json, the JSON array of the packs on offer;
 * STORY_PACK_PATH takes the form fields platform, productidentifier and receipt, and answers the
 * product's pack, the file named after its product identifier, or success 0 with an error for an
 * unknown product or an empty receipt;
 * REPORT_PATH takes ZOMG's crash-report form and keeps what arrived, for reports().
 * Its data lives beside it, in stubs/contentserver. Run it alone with
 * java stubs/contentserver/ContentServer.java [port] from the project's folder.
 */
public class ContentServer {
    public static final String PACK_LIST_PATH = "/packs";
    public static final String STORY_PACK_PATH = "/storypack";
    public static final String REPORT_PATH = "/report";

    private final HttpServer server;
    private final Path dataDir;
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    /**
     * Starts at once; port 0 takes a free port.
     */
    public ContentServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PACK_LIST_PATH, exchange ->
                answer(exchange, Files.readString(dataDir.resolve("packs.json"))));
        server.createContext(STORY_PACK_PATH, exchange -> answer(exchange, storyPack(form(exchange))));
        server.createContext(REPORT_PATH, exchange -> {
            reports.add(form(exchange));
            answer(exchange, "{\"success\": 1}");
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<Map<String, String>> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private String storyPack(Map<String, String> form) throws IOException {
        String product = form.getOrDefault("productidentifier", "");
        if (form.getOrDefault("receipt", "").isEmpty()) {
            return "{\"success\": 0, \"error\": \"The purchase has no receipt.\"}";
        }
        Path pack = dataDir.resolve(product + ".json");
        if (!product.matches("[\\w.]+") || product.equals("packs") || !Files.isRegularFile(pack)) {
            return "{\"success\": 0, \"error\": \"Unknown product.\"}";
        }
        return Files.readString(pack);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(Paths.get("stubs/contentserver"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("pack list:  " + server.url(PACK_LIST_PATH));
        System.out.println("story pack: " + server.url(STORY_PACK_PATH));
        System.out.println("reports:    " + server.url(REPORT_PATH));
    }
}
