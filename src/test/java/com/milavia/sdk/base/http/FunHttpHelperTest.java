/*
 * Checks FunHttpHelper.send end to end against a loopback HttpServer that is started before and
 * stopped after each test. The /echo handler answers 200 with the method, query, body and
 * Content-Type joined by spaces, or, for a query of status=N, status N with a fixed JSON body.
 * Each test hands a Result to send() and calls await(), which pumps the main looper until one
 * callback has fired. The cases cover delivery on the UI thread, a JSON POST rewritten by a
 * response interceptor, an error status, a refused connection reported through the BI interface,
 * and a host resolved through an IP lookup and its cache.
 */
package com.milavia.sdk.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunHttpHelperTest {
    private HttpServer server;
    private String base;

    /** Echoes "METHOD query body content-type" with the status that ?status= asks for. */
    @Before
    public void startServer() throws Exception {
        // Binding to loopback on port 0 takes a free port that only this machine can reach.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // "status=" is 7 characters long, so substring(7) leaves the number: "status=500"
            // gives 500, and no query gives 200.
            int status = query != null && query.startsWith("status=") ? Integer.parseInt(query.substring(7)) : 200;
            // For GET /echo?a=1 with no body and no Content-Type this gives "GET a=1  null": two
            // spaces around the empty body, and "null" for the missing header.
            String text = status == 200 ? exchange.getRequestMethod() + " " + query + " " + body + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") : "{\"code\":7}";
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Collects the one result of a request, and the thread it came on. */
    static class Result implements FunCallback {
        /**
         * The fields are volatile because the callback may run on a worker thread while await()
         * polls them from the test thread.
         */
        volatile FunResponse response;
        volatile FunHttpException failure;
        volatile boolean onMainThread;

        @Override
        public void onResponse(FunResponse response) {
            // Records the thread of the callback that set the result, for the UI-thread
            // assertions.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
        }

        @Override
        public void onFailure(FunHttpException exception) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            failure = exception;
        }

        /**
         * Each of up to 500 rounds idles the main looper, which runs callbacks posted there for
         * toUIThread requests, then sleeps 10 ms; it fails with "no result" after about 5 s.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && response == null && failure == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no result", response != null || failure != null);
            return this;
        }
    }

    @Test
    public void getReachesTheServerAndAnswersOnTheUiThread() throws Exception {
        Result result = new Result();
        FunHttpHelper.send(new FunRequest.Builder().url(base + "/echo?a=1").get().toUIThread().build(), result);

        result.await();
        assertNull(result.failure);
        assertEquals(200, result.response.httpCode());
        assertEquals("GET a=1  null", result.response.bodyString());
        assertTrue(result.onMainThread);
    }

    @Test
    public void postSendsTheJsonBodyAndTheInterceptorRewritesTheAnswer() throws Exception {
        Result result = new Result();
        // The interceptor upper-cases the whole echo, so the missing query "null" comes back as
        // "NULL" and the JSON body's content type as "APPLICATION/JSON; CHARSET=UTF-8".
        FunRequest request = new FunRequest.Builder().url(base + "/echo")
                .post(FunRequestBody.createJsonBody("{\"k\":\"v\"}"))
                .setResponseInterceptor(resp -> new FunResponse.Builder().request(resp.request())
                        .httpCode(resp.httpCode()).body(resp.bodyString().toUpperCase().getBytes(), "text/plain").build())
                .build();
        FunHttpHelper.send(request, result);

        result.await();
        assertEquals("POST NULL {\"K\":\"V\"} APPLICATION/JSON; CHARSET=UTF-8", result.response.bodyString());
        // Without toUIThread() the callback is expected to arrive off the main thread.
        assertTrue("no UI thread asked for", !result.onMainThread);
    }

    @Test
    public void anErrorStatusFailsWithItsCodeAndBody() throws Exception {
        Result result = new Result();
        // No method is chosen here, and status 500 must reach onFailure carrying the server's code
        // and body, not onResponse.
        FunHttpHelper.send(new FunRequest.Builder().url(base + "/echo?status=500").toUIThread().build(), result);

        result.await();
        assertNull(result.response);
        assertEquals(500, result.failure.httpCode());
        assertEquals("{\"code\":7}", result.failure.bodyString());
        assertTrue(result.onMainThread);
    }

    /** No answer at all: http code -1, the interceptor sees it, and the host goes to BI. */
    @Test
    public void aRefusedConnectionFailsWithMinusOneAndIsReportedToBi() throws Exception {
        // Stopping the server before sending leaves nothing listening on the port in base, so the
        // connection is refused.
        server.stop(0);
        List<String> bi = new ArrayList<>();
        // The BI callback records "event params"; it is set back to null after await() so later
        // tests do not report into this list.
        FunSdk.setBiInterface((eventName, params) -> bi.add(eventName + " " + params));
        List<Integer> seen = new ArrayList<>();
        Result result = new Result();
        FunHttpHelper.send(new FunRequest.Builder().url(base + "/echo").timeout(2000)
                .setResponseInterceptor(resp -> {
                    seen.add(resp.httpCode());
                    return resp;
                }).build(), result);

        result.await();
        FunSdk.setBiInterface(null);
        assertEquals(-1, result.failure.httpCode());
        assertNotNull(result.failure.getMessage());
        // The interceptor still runs once, seeing the code -1, even though no answer came.
        assertEquals(List.of(-1), seen);
        assertEquals(1, bi.size());
        // Everything after the first space is the params, parsed as JSON to read the url and
        // http_code fields.
        JSONObject params = new JSONObject(bi.get(0).substring(bi.get(0).indexOf(' ') + 1));
        assertEquals(base + "/echo", params.getString("url"));
        assertEquals(-1, params.getInt("http_code"));
    }

    /**
     * A host that doesn't resolve is asked of the IP lookup and then reached at the IP it gives, the
     * second time from the cache. The lookup is served through a proxy setting that points at this
     * machine; the resolvable 127.* and the unknown host go direct.
     */
    @Test
    public void anUnknownHostIsReachedAtTheIpTheLookupGives() throws Exception {
        List<String> lookups = new ArrayList<>();
        server.createContext("/", exchange -> {
            lookups.add(exchange.getRequestURI().getQuery());
            byte[] bytes = "{\"server_ip\":\"127.0.0.1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // The lookup goes through this proxy setting, which points at the test server, while the
        // pipe-separated nonProxyHosts list sends 127.* and the unknown name direct.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "127.*|api.retry.test");
        try {
            // Two rounds: the first must look the host up, and the second must take the IP from
            // the cache.
            for (int i = 0; i < 2; i++) {
                Result result = new Result();
                FunHttpHelper.send(new FunRequest.Builder().url(base.replace("127.0.0.1", "api.retry.test")
                        + "/echo?a=1").get().timeout(2000).build(), result);
                result.await();
                assertNull(result.failure);
                assertEquals("GET a=1  null", result.response.bodyString());
            }
            // Exactly one lookup, asking with host=api.retry.test, shows that the second round
            // used the cache.
            assertEquals(List.of("host=api.retry.test"), lookups);
        } finally {
            // Clearing in finally keeps later tests in the same JVM from going through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }
}
