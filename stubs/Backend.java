/*
 * Stand-in for the app's web backend (the PHP pages under http://musicapp.example/api/), which
 * can't be had here. It serves the same pages on 127.0.0.1, answering each by filtering a plain
 * catalog file (catalog.tsv beside this file) on the posted fields, and the files in uploads/.
 *
 * Run on its own: java stubs/Backend.java [port] [catalog] [uploads]
 * (defaults 8080, stubs/catalog.tsv, stubs/uploads), then point BaseClass at the printed addresses.
 */
package stubs;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public final class Backend {

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, Path catalog, Path uploads) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/android/", exchange -> page(exchange, catalog));
        server.createContext("/api/uploads/", exchange -> file(exchange, uploads));
        server.start();
        return server;
    }

    /** The base address of the pages; files are under "/api/uploads/" beside it. */
    public static String pages(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/android/";
    }

    public static String files(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/uploads/";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/catalog.tsv"),
                Paths.get(args.length > 2 ? args[2] : "stubs/uploads"));
        System.out.println("pages: " + pages(server) + "\nfiles: " + files(server));
    }

    private static void page(HttpExchange exchange, Path catalog) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(catalog, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        String name = exchange.getRequestURI().getPath().substring("/api/android/".length());
        String reply;
        switch (name) {
            case "android_category.php":
                reply = array(rows, "category", row -> true, row -> "{\"cat_id\":" + row[1] + ",\"catname\":" + quote(row[2]) + "}");
                break;
            case "android_sub.php":
                reply = orNoData(array(rows, "subcategory", row -> row[2].equals(form.get("category_id")), Backend::subcategory));
                break;
            case "android_sub_search.php":
                String key = form.getOrDefault("key", "").toLowerCase(Locale.ROOT);
                reply = array(rows, "subcategory", row -> row[3].toLowerCase(Locale.ROOT).contains(key), Backend::subcategory);
                break;
            case "android_song.php":
                reply = orNoData(array(rows, "song",
                        row -> row[2].equals(form.get("category_id")) && row[3].equals(form.get("subcat_id")),
                        row -> "{\"id\":" + row[1] + ",\"songname\":" + quote(row[4]) + ",\"file\":" + quote(row[5]) + "}"));
                break;
            case "android_about.php":
                String content = "";
                for (String[] row : rows) {
                    if (row[0].equals("about")) {
                        content = row[1];
                    }
                }
                reply = "{\"about\":{\"content\":" + quote(content) + ",\"image\":"
                        + array(rows, "slide", row -> true, row -> "{\"id\":" + row[1] + ",\"image\":" + quote(row[2]) + "}") + "}}";
                break;
            default:
                send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "text/html; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, Path uploads) throws IOException {
        Path dir = uploads.toAbsolutePath().normalize();
        Path path = dir.resolve(exchange.getRequestURI().getPath().substring("/api/uploads/".length())).normalize();
        if (!path.startsWith(dir) || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, path.toString().endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(path));
    }

    private static String subcategory(String[] row) {
        return "{\"subcat_id\":" + row[1] + ",\"subname\":" + quote(row[3]) + ",\"cat_id\":" + row[2] + "}";
    }

    private static String array(List<String[]> rows, String kind, Predicate<String[]> keep, Function<String[], String> json) {
        List<String> items = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(kind) && keep.test(row)) {
                items.add(json.apply(row));
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    /** The pages answer "no_data" where nothing matches. */
    private static String orNoData(String array) {
        return array.equals("[]") ? "no_data" : array;
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
