// Stand-in for the ad UI library's report server (the target of report.StormxHttp).
package com.android.core.stormui.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Report server on 127.0.0.1: POST /stormx/report takes one record, base64 of gzipped JSON, keeps
 * it and answers {"code":0}; a body that does not decode gets {"code":1}. The library reaches it
 * through the system property xcloud.stormx.url (StormxHttp.SERVER_PROPERTY) set to url().
 */
public class StormxServer {
    private final HttpServer server;
    private final List<String> reports = new ArrayList<>();

    private StormxServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/stormx/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String record;
                try (InputStream in = ex.getRequestBody()) {
                    byte[] gz = Base64.getMimeDecoder().decode(readAll(in));
                    record = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(gz))), StandardCharsets.UTF_8);
                } catch (IOException | IllegalArgumentException e) {
                    answer(ex, "{\"code\":1}");
                    return;
                }
                synchronized (reports) {
                    reports.add(record);
                    reports.notifyAll();
                }
                answer(ex, "{\"code\":0}");
            }
        });
        server.start();
    }

    public static StormxServer start() {
        try {
            return new StormxServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON records received so far, waiting up to timeoutMs for at least count of them. */
    public List<String> reports(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (reports) {
            while (reports.size() < count && System.currentTimeMillis() < end) {
                reports.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(reports);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
