/*
 * Serves a small HTTP API on the loopback address, built on in-memory maps of game names, v2 game
 * ids and upload keys (filled through the chainable addGame and addApp calls), a list of upload
 * records, and a temporary folder for the uploaded files. Every request goes through handle, which
 * picks init, upload, file download or page by path and turns any exception into a 500 reply
 * carrying the exception text. An upload is accepted when its sign header matches, ignoring case,
 * a lowercase-hex HMAC-SHA256 of the fixed header names joined with their values, keyed by the
 * secret registered for the api_key header. Each files[] part is then saved under a name prefixed
 * with the current upload count and recorded. Init and the community page read those records back:
 * init counts uploads by other uids with the same gameid and sid, and returns the newest file for
 * the gameid as img.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a game's community server (the game's own server, not rebuilt here), on
 * 127.0.0.1. The community config's baseUrl and baseUrlV2 point at it. It knows the games and
 * the upload keys that are added to it, and answers:
 * GET /api/init (v1 init) and /api/v2/init (v2 init and entrance data), from the player's
 * gameid, sid, uid and game_token; POST /api/upload, a signed multipart upload of files[];
 * GET /files/NAME, an uploaded file; GET /community/..., a plain page with the game's images.
 * Run: java standin.CommunityServer PORT GAME_ID NAME API_KEY SECRET (a v2 game).
 */
public final class CommunityServer {

    private static final String[] SIGNED_HEADERS =
            {"channel", "fpid", "game_token", "gameid", "lang", "os", "sdk_version", "sid", "ts", "uid"};

    private final HttpServer server;
    private final Map<String, String> gameNames = new ConcurrentHashMap<>();
    private final Set<String> v2Games = ConcurrentHashMap.newKeySet();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** gameid, sid, uid, file name of each upload, oldest first */
    private final List<String[]> uploads = new CopyOnWriteArrayList<>();
    private final File uploadDir;

    /** @param port 0 takes a free one */
    public CommunityServer(int port) throws IOException {
        uploadDir = Files.createTempDirectory("community-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public CommunityServer addGame(String gameId, String name, boolean v2) {
        gameNames.put(gameId, name);
        if (v2) v2Games.add(gameId);
        return this;
    }

    public CommunityServer addApp(String apiKey, String secretKey) {
        secrets.put(apiKey, secretKey);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/api/init") || path.equals("/api/v2/init")) {
                send(exchange, 200, "application/json", init(params(exchange), path.startsWith("/api/v2")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/upload") && "POST".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "application/json", upload(exchange).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && new File(uploadDir, path.substring(7)).isFile()) {
                send(exchange, 200, "image/jpeg", Files.readAllBytes(new File(uploadDir, path.substring(7)).toPath()));
            } else if (path.startsWith("/community/")) {
                send(exchange, 200, "text/html; charset=utf-8", page(params(exchange)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String init(Map<String, String> p, boolean v2) {
        final String gameId = p.getOrDefault("gameid", "");
        final String name = gameNames.get(gameId);
        if (name == null) return error(404, "no community for game " + gameId);
        if (p.getOrDefault("uid", "").isEmpty() || p.getOrDefault("game_token", "").isEmpty())
            return error(401, "uid and game_token are needed");

        // notice: the images that other players of the same server uploaded; img: the newest one
        int notice = 0;
        String img = "";
        for (String[] upload : uploads) {
            if (!upload[0].equals(gameId)) continue;
            img = baseUrl() + "/files/" + upload[3];
            if (upload[1].equals(p.get("sid")) && !upload[2].equals(p.get("uid"))) notice++;
        }
        final int show = !v2 || v2Games.contains(gameId) ? 1 : 0;
        return "{\"code\":200,\"msg\":\"ok\",\"data\":{\"show\":" + show + ",\"notice\":" + notice
                + ",\"name\":\"" + json(name) + "\",\"img\":\"" + img + "\",\"path\":\""
                + (v2 ? "community/v2/" : "community/") + json(gameId) + "\"}}";
    }

    private String upload(HttpExchange exchange) throws Exception {
        final String secret = secrets.get(header(exchange, "api_key"));
        if (secret == null) return error(401, "unknown api_key");
        final StringBuilder signed = new StringBuilder();
        for (String key : SIGNED_HEADERS) signed.append(key).append(header(exchange, key));
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        final StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02x", b));
        if (!sign.toString().equalsIgnoreCase(header(exchange, "sign"))) return error(403, "sign mismatch");

        final StringBuilder urls = new StringBuilder();
        for (Part part : multipart(exchange)) {
            if (!part.name.equals("files[]") || part.fileName == null) continue;
            final String fileName = uploads.size() + "_" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(new File(uploadDir, fileName).toPath(), part.data);
            uploads.add(new String[]{header(exchange, "gameid"), header(exchange, "sid"), header(exchange, "uid"), fileName});
            urls.append(urls.length() == 0 ? "\"" : ",\"").append(baseUrl()).append("/files/").append(fileName).append('"');
        }
        if (urls.length() == 0) return error(400, "no files[]");
        return "{\"code\":200,\"msg\":\"ok\",\"data\":[" + urls + "]}";
    }

    private String page(Map<String, String> p) {
        final StringBuilder html = new StringBuilder("<html><body><h1>")
                .append(json(gameNames.getOrDefault(p.getOrDefault("gameid", ""), "")))
                .append("</h1><p>").append(json(p.getOrDefault("name", ""))).append("</p>");
        for (String[] upload : uploads) {
            if (upload[0].equals(p.get("gameid"))) html.append("<img src=\"/files/").append(upload[3]).append("\">");
        }
        return html.append("</body></html>").toString();
    }

    private static String error(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + json(msg) + "\"}";
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c");
    }

    private static String header(HttpExchange exchange, String name) {
        final String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /** The query's parameters, and a url-encoded form body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        final Map<String, String> params = new HashMap<>();
        String text = exchange.getRequestURI().getRawQuery();
        final String type = header(exchange, "Content-Type");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            text = text == null ? body : text + "&" + body;
        }
        if (text == null) return params;
        for (String pair : text.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static final class Part {
        String name = "";
        String fileName;
        byte[] data;
    }

    private static List<Part> multipart(HttpExchange exchange) throws IOException {
        final List<Part> parts = new ArrayList<>();
        final String type = header(exchange, "Content-Type");
        final int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        final byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        final byte[] body = exchange.getRequestBody().readAllBytes();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            final int headersStart = start + delimiter.length + 2;
            final int next = indexOf(body, delimiter, headersStart);
            final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            final Part part = new Part();
            for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                for (String item : line.split(";")) {
                    final String[] kv = item.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("name")) part.name = kv[1].replace("\"", "");
                    if (kv.length == 2 && kv[0].equals("filename")) part.fileName = kv[1].replace("\"", "");
                }
            }
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        final CommunityServer server = new CommunityServer(Integer.parseInt(args[0]))
                .addGame(args[1], args[2], true).addApp(args[3], args[4]);
        System.out.println("community server at " + server.baseUrl());
    }
}
