// Stand-in for the app's backend server (ApiService) and for the metro's news site: a small HTTP
// server on this machine only, answering from the data files in stubs/data/.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data dir: system property stubs.data, else "stubs/data" under the working directory. Reports go
 * to system property stubs.reports, else "target/stubs/reports.log" under the working directory.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SHOWN_DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    /** The news list is node 94 of the site; every other node is one news page. */
    private static final String NEWS_LIST_NODE = "94";
    private static final Pattern NODE = Pattern.compile("/node/(\\d+)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Path reportsFile;

    private StubServer(HttpServer server, ExecutorService executor, Path dataDir, Path reportsFile) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
        this.reportsFile = reportsFile;
    }

    public static StubServer start(int port) throws IOException {
        Path dataDir = Paths.get(System.getProperty("stubs.data", "stubs/data")).toAbsolutePath();
        Path reportsFile = Paths.get(System.getProperty("stubs.reports", "target/stubs/reports.log")).toAbsolutePath();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer stub = new StubServer(http, executor, dataDir, reportsFile);
        http.createContext("/", stub::handle);
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public Path reportsFile() {
        return reportsFile;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = start(port);
        System.out.println("Stub server on " + stub.baseUrl() + " (data " + stub.dataDir + ", reports " + stub.reportsFile + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", bytes(e + "\n"));
            } catch (IOException | RuntimeException ignored) {
                // the answer had already begun; closing the exchange ends it
            }
        } finally {
            ex.close();
        }
    }

    private int route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        switch (path) {
            case "/getUrlAndAdv.php":
                JsonObject adv = readJson("url_and_adv.json").getAsJsonObject();
                JsonObject answer = new JsonObject();
                // Unlike the live backend, baseUrl here is this stub's own local address; the
                // fields from url_and_adv.json are added after it, and one named baseUrl would
                // replace it.
                answer.addProperty("baseUrl", baseUrl());
                for (Map.Entry<String, JsonElement> e : adv.entrySet()) answer.add(e.getKey(), e.getValue());
                return json(ex, 200, answer);
            case "/getAdvPaths3.php":
                JsonArray entries = readJson("advs.json").getAsJsonArray();
                for (JsonElement e : entries) {
                    JsonObject entry = e.getAsJsonObject();
                    // Ad paths in advs.json are relative to the data dir and become URLs on this
                    // stub, e.g. "ad1.png" becomes baseUrl + "ad1.png", which file() then serves.
                    entry.addProperty("path", baseUrl() + entry.get("path").getAsString());
                }
                return json(ex, 200, entries);
            case "/getExits.php":
                return versioned(ex, readJson("exits.json").getAsJsonObject());
            case "/getNumber.php":
                JsonObject numbers = readJson("numbers.json").getAsJsonObject();
                List<String> lines = new ArrayList<>();
                for (JsonElement line : numbers.getAsJsonArray("lines")) lines.add(line.getAsString());
                JsonObject current = new JsonObject();
                current.add("version", numbers.get("version"));
                current.addProperty("numbers", encode(String.join("\n", lines)));
                return versioned(ex, current);
            case "/getSchemas.php":
                return versioned(ex, readJson("schemas.json").getAsJsonObject());
            case "/report_error.php":
                return report(ex);
            case "/verifyPurchaseSub.php":
            case "/verifyPurchaseProd.php":
                return refusePurchase(ex);
            default:
                Matcher node = NODE.matcher(path);
                if (node.matches()) {
                    return node.group(1).equals(NEWS_LIST_NODE) ? newsList(ex) : newsPage(ex, node.group(1));
                }
                return file(ex, path.substring(1));
        }
    }

    /** Answers {"0":"no update"} when the posted version is the current one, else the current data. */
    private int versioned(HttpExchange ex, JsonObject current) throws IOException {
        String version = parseBody(ex).getAsJsonObject().get("version").getAsString();
        if (current.get("version").getAsString().equals(version)) {
            JsonObject noUpdate = new JsonObject();
            noUpdate.addProperty("0", "no update");
            return json(ex, 200, noUpdate);
        }
        return json(ex, 200, current);
    }

    /**
     * The cell-tower text as the app's PreferenceHelper.decode reads it: the String written by
     * Java serialization, each byte as two letters 'a'..'p', high nibble first (SerialCodec).
     */
    static String encode(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(text);
        }
        StringBuilder s = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            s.append((char) (((b >> 4) & 0x0f) + 'a'));
            s.append((char) ((b & 0x0f) + 'a'));
        }
        return s.toString();
    }

    /** Appends the posted report as one JSON line, with the time it came in. */
    private int report(HttpExchange ex) throws IOException {
        JsonObject line = parseBody(ex).getAsJsonObject();
        // Reports go no further than the local reports file, where a run or test can read them
        // back; once the line is written the caller gets success.
        line.addProperty("received", LocalDateTime.now().toString());
        synchronized (this) {
            if (reportsFile.getParent() != null) Files.createDirectories(reportsFile.getParent());
            Files.write(reportsFile, bytes(GSON.toJson(line) + "\n"),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("result", "success");
        return json(ex, 200, ok);
    }

    /** No purchase can be checked here, so every one is refused as BillingManager reads a ResponseError. */
    private int refusePurchase(HttpExchange ex) throws IOException {
        String sku = parseBody(ex).getAsJsonObject().get("sku").getAsString();
        JsonObject error = new JsonObject();
        error.addProperty("code", "400");
        error.addProperty("message", "The purchase of " + sku + " could not be verified");
        return json(ex, 400, error);
    }

    /** The list page: only the news whose day lies within created[min]..created[max], both included. */
    private int newsList(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        LocalDate min = query.containsKey("created[min]") ? LocalDate.parse(query.get("created[min]"), ISO_DAY) : LocalDate.MIN;
        LocalDate max = query.containsKey("created[max]") ? LocalDate.parse(query.get("created[max]"), ISO_DAY) : LocalDate.MAX;
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : readJson("news.json").getAsJsonArray()) {
            JsonObject news = e.getAsJsonObject();
            LocalDate day = day(news);
            if (day.isBefore(min) || day.isAfter(max)) continue;
            rows.append("<tr><td><span class=\"submitted\">").append(day.format(SHOWN_DAY))
                    .append("</span>\n<h3><a href=\"/node/").append(news.get("node").getAsInt()).append("\">")
                    .append(esc(news.get("title").getAsString())).append("</a></h3>\n<p>")
                    .append(esc(news.get("summary").getAsString())).append("</p></td></tr>\n");
        }
        return html(ex, 200, "News", "<h1>News</h1>\n<div class=\"view view-news\"><div class=\"view-content\">\n"
                + "<table><tbody>\n" + rows + "</tbody></table>\n</div></div>");
    }

    /** One news page: title, date, an image with a site-relative src, the text and a link. */
    private int newsPage(HttpExchange ex, String node) throws IOException {
        for (JsonElement e : readJson("news.json").getAsJsonArray()) {
            JsonObject news = e.getAsJsonObject();
            if (!news.get("node").getAsString().equals(node)) continue;
            String title = esc(news.get("title").getAsString());
            StringBuilder body = new StringBuilder();
            body.append("<div class=\"node\" style=\"margin: 0 12px;\">\n<h2>").append(title)
                    .append("</h2>\n<span class=\"submitted\">").append(day(news).format(SHOWN_DAY))
                    .append("</span>\n<div class=\"content\">\n<p><img src=\"")
                    .append(esc(news.get("image").getAsString())).append("\" alt=\"\"></p>\n");
            for (JsonElement p : news.getAsJsonArray("text")) body.append("<p>").append(esc(p.getAsString())).append("</p>\n");
            // The Rate form posts back to the same node; the stub answers a POST like a GET, with
            // this page again, and records no rating.
            body.append("<p><a href=\"/node/").append(NEWS_LIST_NODE).append("\">All news</a></p>\n</div>\n")
                    .append("<div class=\"clear-block\">Tags: metro</div>\n")
                    .append("<form class=\"fivestar-widget\" action=\"/node/").append(node)
                    .append("\" method=\"post\"><input type=\"submit\" value=\"Rate\"></form>\n</div>");
            return html(ex, 200, title, body.toString());
        }
        return send(ex, 404, "text/plain", bytes("no node " + node + "\n"));
    }

    /** A news item's day: daysAgo days before today. */
    private static LocalDate day(JsonObject news) {
        // Dates follow the clock, unlike a real site's fixed ones: daysAgo 3 is always three days
        // before the day the stub runs, so ranges relative to today keep matching the same items.
        return LocalDate.now().minusDays(news.get("daysAgo").getAsLong());
    }

    private int file(HttpExchange ex, String relative) throws IOException {
        Path file = dataDir.resolve(relative);
        if (!Files.isRegularFile(file)) {
            return send(ex, 404, "text/plain", bytes("not found: /" + relative + "\n"));
        }
        String type = relative.endsWith(".png") ? "image/png" : "application/octet-stream";
        return send(ex, 200, type, Files.readAllBytes(file));
    }

    private JsonElement readJson(String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8), JsonElement.class);
    }

    /** The request body as JSON. */
    private static JsonElement parseBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
        }
        return GSON.fromJson(new String(body.toByteArray(), StandardCharsets.UTF_8), JsonElement.class);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static int json(HttpExchange ex, int status, JsonElement body) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", bytes(GSON.toJson(body)));
    }

    private static int html(HttpExchange ex, int status, String title, String columnLeft) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                + "<body><div class=\"page\">\n<div class=\"column_left\">\n" + columnLeft + "\n</div>\n"
                + "<div class=\"column_right\"><a href=\"/node/" + NEWS_LIST_NODE + "\">News</a></div>\n</div></body></html>\n";
        return send(ex, status, "text/html; charset=utf-8", bytes(page));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }
}
