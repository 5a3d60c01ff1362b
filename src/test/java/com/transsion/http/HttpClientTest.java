/*
 * Robolectric tests drive HttpClient's builders against an in-process HttpServer bound to a free
 * loopback port. The server has four routes: one echoes the method, headers and body; one serves a
 * ten-byte file that honours a Range offset; one counts image hits; and one returns 404. Each test
 * builds a request, executes it with a Result or an inline callback, then blocks on a latch until
 * the callback has fired. The tests cover headers, form and JSON bodies, resumed downloads,
 * on-disk image caching, failures, and delivery on a given Looper.
 */
package com.transsion.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.transsion.http.impl.HttpCallbackImpl;
import com.transsion.http.impl.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    private static final byte[] FILE = "0123456789".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String base;
    private final AtomicInteger imageHits = new AtomicInteger();

    /** Result of one request: status, body, error and the thread it was delivered on. */
    static class Result extends StringCallback {
        /**
         * finish counts this latch down once per request, and await waits on it for up to 10 s.
         */
        final CountDownLatch done = new CountDownLatch(1);
        int status;
        String body;
        Throwable error;
        Thread thread;

        /**
         * Every test except the looper test passes true here.
         */
        Result(boolean sync) {
            super(sync);
        }

        /**
         * The looper test uses this form to check that the callback runs on that looper's thread.
         */
        Result(Looper looper) {
            super(looper);
        }

        @Override
        public void onSuccess(int statusCode, String body) {
            finish(statusCode, body, null);
        }

        @Override
        public void onFailure(int statusCode, String body, Throwable error) {
            // Any failure reaching this callback must carry a Throwable; otherwise the assertion
            // throws inside the callback.
            assertNotNull(error);
            finish(statusCode, body, error);
        }

        private void finish(int statusCode, String body, Throwable error) {
            this.status = statusCode;
            this.body = body;
            this.error = error;
            // The delivering thread is kept so the looper test can compare it with the main
            // looper's thread.
            this.thread = Thread.currentThread();
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if no callback arrived within 10 s; otherwise returns this so a field
            // can be read in the same expression.
            assertEquals(true, done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", ex -> {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // Missing headers become the text "null" through string concatenation. For example, a
            // GET with only X-Test t1 and no body echoes GET|t1|null|.
            reply(ex, 200, ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("X-Test") + "|"
                    + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body);
        });
        server.createContext("/file", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // All non-digits are stripped from the Range header. Bytes=4- gives 4, so the reply is
            // 456789 with status 206; with no header, all ten bytes come back with 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            byte[] part = java.util.Arrays.copyOfRange(FILE, from, FILE.length);
            ex.sendResponseHeaders(range == null ? 200 : 206, part.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(part);
            }
        });
        server.createContext("/img", ex -> {
            // Counts real requests, so the cache test can show that its second fetch never reached
            // the server.
            imageHits.incrementAndGet();
            reply(ex, 200, "PNGDATA");
        });
        server.createContext("/missing", ex -> reply(ex, 404, "nope"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsHeadersAndDeliversBody() throws Exception {
        Result r = new Result(true);
        HttpClient.get().url(base + "/echo").addHeader("X-Test", "t1").build().execute(r);
        r.await();
        assertEquals(200, r.status);
        assertEquals("GET|t1|null|", r.body);
    }

    @Test
    public void formAndJsonPostsSendTheirBodies() throws Exception {
        Result form = new Result(true);
        HttpClient.post().url(base + "/echo").addParam("a", "1").build().execute(form);
        assertEquals("POST|null|application/x-www-form-urlencoded; charset=utf-8|a=1", form.await().body);
        Result json = new Result(true);
        HttpClient.postJson().url(base + "/echo").content("{\"k\":2}").build().execute(json);
        assertEquals("POST|null|application/json; charset=utf-8|{\"k\":2}", json.await().body);
    }

    @Test
    public void downloadWritesFileAndResumesFromItsLength() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl.bin");
        // The target file already holds 0123. The client is expected to ask for the rest from
        // offset 4 and append it, ending with all ten bytes and a 206.
        Files.write(target.toPath(), "0123".getBytes(StandardCharsets.UTF_8));
        Result r = new Result(true);
        HttpClient.download(RuntimeEnvironment.getApplication()).pathname(target.getPath())
                .url(base + "/file").build().execute(r);
        assertEquals(206, r.await().status);
        assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void imageIsCachedOnDisk() throws Exception {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            // A one-element array lets the anonymous callback hand back its result, because a
            // captured local variable cannot be reassigned.
            final byte[][] got = new byte[1][];
            HttpClient.image(RuntimeEnvironment.getApplication()).cache(true).url(base + "/img").build()
                    .execute(new HttpCallbackImpl(true) {
                        @Override
                        public void onSuccess(int statusCode, byte[] body) {
                            got[0] = body;
                            done.countDown();
                        }

                        @Override
                        public void onFailure(int statusCode, byte[] body, Throwable error) {
                            done.countDown();
                        }
                    });
            assertEquals(true, done.await(10, TimeUnit.SECONDS));
            assertEquals("PNGDATA", new String(got[0], StandardCharsets.UTF_8));
        }
        // Two fetches but one hit: the second image came from the disk cache.
        assertEquals(1, imageHits.get());
    }

    @Test
    public void failuresCarryAThrowable() throws Exception {
        Result notFound = new Result(true);
        HttpClient.get().url(base + "/missing").build().execute(notFound);
        notFound.await();
        assertEquals(404, notFound.status);
        assertEquals("nope", notFound.body);

        int closedPort;
        // Binding to port 0 and closing the socket at once leaves a port that nothing listens on,
        // so the connection is expected to fail. The 2000 ms connect timeout bounds the wait.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Result unreachable = new Result(true);
        HttpClient.get().url("http://127.0.0.1:" + closedPort + "/").connectTimeout(2000).build().execute(unreachable);
        assertNotNull(unreachable.await().error);
    }

    @Test
    public void looperCallbackRunsOnThatLooper() throws Exception {
        Result r = new Result(Looper.getMainLooper());
        HttpClient.get().url(base + "/echo").build().execute(r);
        long end = System.currentTimeMillis() + 10000;
        // Robolectric's main looper runs posted work only when idled, so the loop keeps idling it
        // until the callback fires or 10 s pass.
        while (r.done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertSame(Looper.getMainLooper().getThread(), r.await().thread);
    }

    /**
     * Reads the stream to its end in 4096-byte chunks.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The response length is the exact byte count, and closing the body stream ends the
        // exchange.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
