// Stand-in for two servers that can't be had: the anti-fraud service behind SmAntiFraud
// (POST /deviceprofile/v4 gives the device token, POST /v3/track takes events) and the
// fingerprint server (POST /decdevicetoken gives the fp_device_id for a token). It listens on
// 127.0.0.1; the fingerprint config's smPrivateHost points at it. The token carries the app id
// and a digest of the profile that was sent, and the fp_device_id is a digest of both, so the
// same device and app always get the same id. Run: java -cp <classes and android-all>
// standin.DeviceFingerServer [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class DeviceFingerServer {
    private static final String TOKEN_PREFIX = "SM";
    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();

    private DeviceFingerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/deviceprofile/v4", exchange -> answer(exchange, this::deviceProfile));
        server.createContext("/decdevicetoken", exchange -> answer(exchange, this::decDeviceToken));
        server.createContext("/v3/track", exchange -> answer(exchange, this::track));
        server.start();
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free one.
     */
    public static DeviceFingerServer start(int port) throws IOException {
        return new DeviceFingerServer(port);
    }

    public static void main(String[] args) throws IOException {
        DeviceFingerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("DeviceFingerServer on " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject deviceProfile(JSONObject body) throws Exception {
        String organization = body.optString("organization");
        String appId = body.optString("appId");
        JSONObject data = body.optJSONObject("data");
        if (organization.isEmpty() || appId.isEmpty() || data == null) {
            return new JSONObject().put("code", 400).put("message", "organization, appId and data are required");
        }
        JSONObject token = new JSONObject().put("org", organization).put("app", appId)
                .put("fp", sha256(data.toString()));
        String deviceId = TOKEN_PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("code", 0).put("deviceId", deviceId);
    }

    private JSONObject decDeviceToken(JSONObject body) throws Exception {
        String appId = body.optString("app_id");
        String token = body.optString("fp_device_token");
        JSONObject decoded = null;
        if ("sm".equals(body.optString("device_token_type")) && token.startsWith(TOKEN_PREFIX)) {
            try {
                decoded = new JSONObject(new String(Base64.getUrlDecoder().decode(token.substring(TOKEN_PREFIX.length())),
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                decoded = null;
            }
        }
        if (decoded == null) {
            return new JSONObject().put("code", 1001).put("msg", "invalid device token");
        }
        if (!decoded.optString("app").equals(appId)) {
            return new JSONObject().put("code", 1002).put("msg", "token was issued to another app");
        }
        String fpDeviceId = sha256(appId + "|" + decoded.optString("fp")).substring(0, 32);
        return new JSONObject().put("code", 0).put("msg", "ok")
                .put("data", new JSONObject().put("fp_device_id", fpDeviceId));
    }

    private JSONObject track(JSONObject body) throws Exception {
        if (body.optString("eventId").isEmpty()) {
            return new JSONObject().put("code", 400).put("message", "eventId is required");
        }
        synchronized (this) {
            events.add(body);
        }
        return new JSONObject().put("code", 0);
    }

    private static JSONObject read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private interface Handler {
        JSONObject handle(JSONObject body) throws Exception;
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        String text;
        try {
            text = handler.handle(read(exchange)).toString();
        } catch (Exception e) {
            status = 500;
            text = "{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
