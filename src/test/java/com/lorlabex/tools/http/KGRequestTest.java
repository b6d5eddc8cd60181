/*
 * Sends KGRequest calls to a JDK HttpServer on a free loopback port, which has an echo context and
 * a failing context. Result records the callback's response, its error flag and the calling
 * thread. await idles the main looper in a loop, because a callback delivered to the main thread
 * runs only when that looper is idled. The tests cover GET query building, POST form and headers
 * with backOnThread, an error status and an unreachable port.
 */
package com.lorlabex.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class KGRequestTest {

    private HttpServer server;
    private String base;

    /** What one request ended with, and on which thread. */
    private static final class Result implements Callback {
        /**
         * Volatile, because with backOnThread the callback writes from another thread while await
         * reads on the test thread.
         */
        volatile KGResponse response;
        volatile boolean error;
        volatile Thread thread;

        @Override
        public void onResponse(KGResponse response) {
            this.thread = Thread.currentThread();
            this.response = response;
        }

        @Override
        public void onError(KGResponse response) {
            this.thread = Thread.currentThread();
            this.error = true;
            this.response = response;
        }

        /**
         * At most 500 rounds of idling plus 10 ms sleep, roughly five seconds, ending early once a
         * response is set.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && response == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("no callback", response);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers with what it got: method, query, the "ts" header and the body
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // Replies METHOD|raw query|ts header|body; a missing query or header prints as "null".
            byte[] answer = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
                    + exchange.getRequestHeaders().getFirst("ts") + "|" + body.toString("UTF-8"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/fail", exchange -> {
            byte[] answer = "{\"code\":500}".getBytes(StandardCharsets.UTF_8);
            // Status 500 with a JSON body, so the error path can still parse the body.
            exchange.sendResponseHeaders(500, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getPutsTheEncodedBodyInTheQueryAndAnswersOnTheUiThread() throws Exception {
        Result result = new Result();
        // The GET body goes into the query after the existing v=1, joined with &, and encode()
        // turns the space in "a b" into %20.
        new KGRequest().url(base + "/echo?v=1")
                .body(new KGRequestBody().add("name", "a b").add("lang", "ja"))
                .get()
                .encode()
                .callback(result)
                .start();

        result.await();
        // No ts header and an empty body give the trailing "null|" with nothing after it.
        assertEquals("GET|v=1&name=a%20b&lang=ja|null|", result.response.string());
        // Without backOnThread, the callback runs on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), result.thread);
    }

    @Test
    public void postSendsTheFormAndHeaders() throws Exception {
        Result result = new Result();
        new KGRequest().url(base + "/echo")
                .post()
                .body(new KGRequestBody().add("uid", "7").add("sid", "s1"))
                .addHeader("ts", "123")
                .timeout(5000)
                .backOnThread()
                .callback(result)
                .start();

        result.await();
        // POST leaves the query null, sends the ts header, and sends the form in the order the
        // fields were added.
        assertEquals("POST|null|123|uid=7&sid=s1", result.response.string());
        assertEquals(200, result.response.code());
        assertTrue(result.thread != Looper.getMainLooper().getThread());
    }

    @Test
    public void errorStatusAndUnreachablePortReachOnError() throws Exception {
        Result status = new Result();
        // A 500 status goes to onError, and both the status and the body are kept in the response.
        new KGRequest().url(base + "/fail").callback(status).start();
        status.await();
        assertTrue(status.error);
        assertEquals(500, status.response.code());
        assertEquals(500, status.response.toJSONObject().optInt("code"));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Result unreachable = new Result();
        // A short timeout and a single quick retry keep the failure within await's wait.
        new KGRequest().url("http://127.0.0.1:" + closedPort + "/x").timeout(2000)
                .retryCount(1).retryInterval(10).callback(unreachable).start();
        unreachable.await();
        assertTrue(unreachable.error);
        // An unreachable host reports code -1 with a body that parses to an empty JSON object.
        assertEquals(-1, unreachable.response.code());
        assertEquals(0, unreachable.response.toJSONObject().length());
    }
}
