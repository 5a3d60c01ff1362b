// Stand-in for the analytics log server (upload config, secret config, checkpoint upload).
package com.transsion.athena.server;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Log server on 127.0.0.1: answers the push config for the tids it was given, the pull config,
 * and keeps every uploaded record. The app reaches it through the system property
 * xcloud.athena.url (Config.SERVER_PROPERTY) set to url().
 */
public class LogServer {
    private final HttpServer server;
    private final Map<Integer, String> pushConfigs = new LinkedHashMap<>();
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private volatile boolean refuseUploads;
    private volatile String pullConfig = "{\"cv\":12,\"threshold\":150,\"once\":1}";

    /** One received upload: the record-id and fixed headers and the records, one per line. */
    public static class Upload {
        public final String tid;
        public final boolean fixed;
        public final boolean gzipped;
        public final List<String> records;

        Upload(String tid, boolean fixed, boolean gzipped, List<String> records) {
            this.tid = tid;
            this.fixed = fixed;
            this.gzipped = gzipped;
            this.records = records;
        }
    }

    private LogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logconf/v1/uploadconf", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String sname = text(read(ex)).replaceAll(".*\"sname\"\\s*:\\s*\"([^\"]*)\".*", "$1");
                StringBuilder sb = new StringBuilder("{");
                synchronized (pushConfigs) {
                    for (Map.Entry<Integer, String> e : pushConfigs.entrySet()) {
                        if (String.valueOf(e.getKey()).startsWith(sname)) {
                            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":").append(e.getValue());
                        }
                    }
                }
                answer(ex, 200, sb.append('}').toString());
            }
        });
        server.createContext("/logconf/v1/secret", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                read(ex);
                answer(ex, 200, pullConfig);
            }
        });
        server.createContext("/athena/checkpoint/v1/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = read(ex);
                // The client marks a gzipped body only in Accept-Encoding, so the gzip magic decides.
                boolean gzipped = body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
                if (gzipped) {
                    body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
                }
                List<String> records = new ArrayList<>();
                for (String line : text(body).split("\r?\n")) {
                    if (!line.trim().isEmpty()) {
                        records.add(line);
                    }
                }
                String tid = ex.getRequestHeaders().getFirst("record-id");
                if (tid == null || records.isEmpty() || refuseUploads) {
                    answer(ex, 200, "{\"code\":1,\"msg\":\"" + (refuseUploads ? "refused" : "no records") + "\"}");
                    return;
                }
                uploads.add(new Upload(tid, "1".equals(ex.getRequestHeaders().getFirst("fixed")), gzipped, records));
                answer(ex, 200, "{\"code\":0}");
            }
        });
        server.start();
    }

    public static LogServer start() {
        try {
            return new LogServer();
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

    /** The push config answered for tid: hours between pushes, sample rate 0-100, Wi-Fi only 0|1, stream flag 0|1. */
    public void pushConfig(int tid, int cv, int ur, int iw, int ct) {
        synchronized (pushConfigs) {
            pushConfigs.put(tid, "{\"cv\":" + cv + ",\"ur\":" + ur + ",\"iw\":" + iw + ",\"ct\":" + ct + "}");
        }
    }

    public void pullConfig(int cv, int threshold, boolean once) {
        pullConfig = "{\"cv\":" + cv + ",\"threshold\":" + threshold + ",\"once\":" + (once ? 1 : 0) + "}";
    }

    /** While on, uploads are answered with code 1 (not stored), as a server that rejects them. */
    public void refuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return readAll(in);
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

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
